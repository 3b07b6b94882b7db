/*
 * Stand-in for the publisher's user centre and its billing, a sign-in and billing service that is
 * not part of this project. A small HTTP server on 127.0.0.1 that answers every request the SDK
 * sends, in the XML the SDK's parsers read, computing each answer from the request: accounts and
 * sessions live in memory, verification codes are printed to its console, and billing always
 * answers unpaid.
 *
 * Alone: java -cp target/classes stub.usercentre.UserCentreServer [port]   (port 8686 by default)
 */
package stub.usercentre;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class UserCentreServer {
    public static final int DEFAULT_PORT = 8686;
    private static final String[] THIRD_LOGINS = {"QQ", "WeiXin", "FaceBook", "Google", "Phone"};

    private final HttpServer server;
    /** account name -> {user id, password} */
    private final Map<String, String[]> accounts = new HashMap<>();
    /** user id -> the token of its latest sign-in */
    private final Map<String, String> tokens = new HashMap<>();
    /** ids of the users who passed the real-name check as adults */
    private final Set<String> realNamed = new HashSet<>();
    /** email or phone -> the code last sent to it */
    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 10001;

    public UserCentreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        new UserCentreServer(port).start();
        System.out.println("User-centre stand-in on http://127.0.0.1:" + port + "/");
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body;
        if (path.startsWith("icon/")) {
            body = icon(path);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else {
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            body = answer(path, query(exchange.getRequestURI().getRawQuery()), base).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(String path, Map<String, String> q, String base) {
        String account = q.get("account");
        String password = q.get("password");
        String userId = q.get("userId");
        String token = userId == null ? null : tokens.get(userId);
        boolean signedIn = token != null && token.equals(q.get("token"));
        switch (path) {
            case "appInfo":
                StringBuilder items = new StringBuilder();
                for (String name : THIRD_LOGINS)
                    items.append("<thirdLogin id=\"").append(name).append("_48X48\" icon=\"").append(base)
                            .append("icon/").append(name).append(".png\"/>");
                return "<result code=\"0\" msg=\"\" privacyUrl=\"" + base + "privacy.html\">" + items + "</result>";
            case "allowRegister":
                return reply();
            case "register":
                if (account == null || password == null)
                    return fail("帐号和密码不能为空");
                if (accounts.containsKey(account))
                    return fail("该帐号已被注册");
                accounts.put(account, new String[]{String.valueOf(nextId++), password});
                return signIn(account);
            case "login":
                String[] known = accounts.get(account);
                if (known == null || !known[1].equals(password))
                    return fail("帐号或密码错误");
                return signIn(account);
            case "visitorAccount":
                String visitor;
                do {
                    visitor = "guest" + (100000 + random.nextInt(900000));
                } while (accounts.containsKey(visitor));
                return reply("account", visitor, "password", String.format("%08x", random.nextInt()));
            case "sendCode":
                String address = q.get("address");
                if (address == null)
                    return fail("地址不能为空");
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(address, code);
                System.out.println("Verification code for " + address + ": " + code);
                return reply();
            case "bind":
                if (!signedIn)
                    return fail("登录已失效");
                return codeMatches(q.get("address"), q.get("code")) ? reply() : fail("验证码错误");
            case "phoneLogin":
                String phone = q.get("phone");
                if (!codeMatches(phone, q.get("code")))
                    return fail("验证码错误");
                if (!accounts.containsKey(phone))
                    accounts.put(phone, new String[]{String.valueOf(nextId++), Integer.toHexString(random.nextInt())});
                return signIn(phone);
            case "ifAnti":
                if (!signedIn)
                    return fail("登录已失效");
                return reply("anti", realNamed.contains(userId) ? "1" : "2");
            case "anti":
                if (!signedIn)
                    return fail("登录已失效");
                int age = age(q.get("idCard"));
                if (age >= 18)
                    realNamed.add(userId);
                return reply("result", age < 0 ? "False" : "True", "age", String.valueOf(Math.max(age, 0)));
            case "pay":
                if (!signedIn)
                    return fail("登录已失效");
                if (q.get("goodsKey") == null)
                    return fail("商品不存在");
                return billing(q);
            default:
                return fail("unknown request: " + path);
        }
    }

    /** The billing's answer for a known user and goods: this stand-in never takes payment. */
    protected String billing(Map<String, String> q) {
        return fail("支付未完成");
    }

    private String signIn(String account) {
        String id = accounts.get(account)[0];
        String token = Long.toHexString(random.nextLong());
        tokens.put(id, token);
        return reply("id", id, "token", token, "account", account);
    }

    /** A sent code is used up once it matched. */
    private boolean codeMatches(String address, String code) {
        return address != null && code != null && code.equals(codes.get(address)) && codes.remove(address) != null;
    }

    /** The age from an 18-character ID number's birth date, or -1 when the number is malformed. */
    private static int age(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dXx]"))
            return -1;
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? -1 : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String reply(String... attributes) {
        StringBuilder sb = new StringBuilder("<result code=\"0\" msg=\"\"");
        for (int i = 0; i < attributes.length; i += 2)
            sb.append(' ').append(attributes[i]).append("=\"").append(escape(attributes[i + 1])).append('"');
        return sb.append("/>").toString();
    }

    private static String fail(String msg) {
        return "<result code=\"1\" msg=\"" + escape(msg) + "\"/>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    /** A 48x48 icon of one colour, told apart by the name in the path, which it shows in white. */
    private static byte[] icon(String path) throws IOException {
        String name = path.substring("icon/".length()).replace(".png", "");
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.5f));
        g.fillRect(0, 0, 48, 48);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 16);
        font = font.deriveFont(Math.min(16f, 16f * 42 / g.getFontMetrics(font).stringWidth(name)));
        FontMetrics metrics = g.getFontMetrics(font);
        g.setFont(font);
        g.setColor(Color.WHITE);
        g.drawString(name, (48 - metrics.stringWidth(name)) / 2f, (48 + metrics.getAscent() - metrics.getDescent()) / 2f);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
