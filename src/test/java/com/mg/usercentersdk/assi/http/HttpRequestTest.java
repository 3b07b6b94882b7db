/*
 * Checks how HttpRequestData builds and signs a query, then drives HttpRequest's calls through a
 * user centre that the UserCentre rule serves on localhost port 8686. send wraps a callback-style
 * request, blocks with waitFor until the callback sets a nonzero type, and returns what the
 * callback got. session and failure turn a parsed reply into a signed-in user or an error text.
 * The round-trip test runs in an order the server state depends on: register, sign in, visitor,
 * real-name checks, phone registration, a stale token, then a refused port.
 */
package com.mg.usercentersdk.assi.http;

import static org.junit.Assert.*;
import static support.TestSupport.ADULT_ID;
import static support.TestSupport.MINOR_ID;
import static support.TestSupport.waitFor;

import android.net.Uri;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.util.UserInfoApplication;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.function.Consumer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Element;

import support.TestSupport.UserCentre;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Rule
    public final UserCentre userCentre = new UserCentre();

    @Test
    public void createUriSignsTheQueryArgs() {
        HttpRequestData data = new HttpRequestData("http://127.0.0.1:8686/login");
        data.getHttpArgs().add(new HttpArg("account", "a b&c"));
        // The byte-array arg and the null arg are left out of the query; only account, plus the
        // added version, timestamp and sign, appear, in that order.
        data.getHttpArgs().add(new HttpArg("avatar", new byte[]{1}));
        data.getHttpArgs().add(new HttpArg("token", null));
        Uri uri = Uri.parse(data.CreateUri().toString());
        assertEquals("[account, version, timestamp, sign]", uri.getQueryParameterNames().toString());
        // getQueryParameter decodes, so the encoded space and ampersand come back as typed.
        assertEquals("a b&c", uri.getQueryParameter("account"));
        assertEquals("2", uri.getQueryParameter("version"));

        // Rebuilds the signature from the three query values and the secret, then shows that
        // changing the secret or any one value changes the signature.
        ArrayList<HttpArg> signed = new ArrayList<>();
        for (String key : new String[]{"account", "version", "timestamp"})
            signed.add(new HttpArg(key, uri.getQueryParameter(key)));
        // The secret is a fixed prefix, the app key and the request URL joined end to end.
        String secret = "YOUR_SECRET_KEY_HEADER" + MGSdkPlatform.getInstance().getAppInfo().getAppKey() + "http://127.0.0.1:8686/login";
        assertEquals(new HttpSignature(signed, secret).Sign(), uri.getQueryParameter("sign"));
        assertNotEquals(new HttpSignature(signed, secret + "x").Sign(), uri.getQueryParameter("sign"));
        signed.set(0, new HttpArg("account", "a b&d"));
        assertNotEquals(new HttpSignature(signed, secret).Sign(), uri.getQueryParameter("sign"));

        // From copies the arg list and the headers, so additions to the copy leave the original
        // with its three args and no headers.
        HttpRequestData copy = HttpRequestData.From(data);
        copy.getHttpArgs().add(new HttpArg("version", "3"));
        copy.getHeaders().put("X-Test", "1");
        assertEquals(3, data.getHttpArgs().size());
        assertTrue(data.getHeaders().isEmpty());
        // A second version arg in the copy makes CreateUri throw.
        assertThrows(RuntimeException.class, copy::CreateUri);
    }

    /** What a request's callback got. */
    static class Reply {
        int type;
        int status;
        Element root;
        AsyncError error;
    }

    /**
     * Hands the request a callback that records its four values, and returns only after type turns
     * nonzero, so a callback that reports type 0 does not count as an answer.
     */
    private static Reply send(Consumer<HttpRequest.RequestDataCallBack> request) throws InterruptedException {
        Reply reply = new Reply();
        request.accept((type, status, root, error) -> {
            reply.type = type;
            reply.status = status;
            reply.root = root;
            reply.error = error;
        });
        waitFor(() -> reply.type != 0);
        return reply;
    }

    /**
     * One shared instance, so each init call changes the base URL for every later call in this
     * class.
     */
    private static final HttpRequest http = HttpRequest.getInstance();

    /** Signs in with a reply's user, as the screens do. */
    private static UserInfo session(Reply reply) {
        // Requires status 0 and a completed parse; parsing leaves the user on MGSdkPlatform, which
        // this reads back and copies into the session state that later requests rely on.
        assertEquals(0, reply.status);
        assertTrue(XmlParser.ParseUserInfo(reply.root).getIsCompleted());
        UserInfo user = MGSdkPlatform.getInstance().getUserInfo();
        UserInfoApplication.getInstance().setUserID(user.getId());
        UserInfoApplication.getInstance().setUserToken(user.getToken());
        return user;
    }

    private static String failure(AsyncResult<?> result) {
        assertFalse(result.getIsCompleted());
        return result.getErrorInfo();
    }

    @Test
    public void everyRequestRoundTripsThroughTheUserCentre() throws Exception {
        http.init("http://127.0.0.1:8686/", "YOUR_APP_ID");
        assertTrue(XmlParser.ParseAllowRegister(send(http::doRequestAllowRegister).root).getIsCompleted());
        // Registers round_trip; the next two lines reuse that name, then a wrong password, to
        // check that the centre's error text reaches getErrorInfo.
        UserInfo registered = session(send(cb -> http.doRequestRegister("round_trip", "secret1", cb)));
        assertEquals("round_trip", registered.getAccount());
        assertEquals("该帐号已被注册", failure(XmlParser.ParseUserInfo(send(cb -> http.doRequestRegister("round_trip", "other12", cb)).root)));
        assertEquals("帐号或密码错误", failure(XmlParser.ParseUserInfo(send(cb -> http.doRequestLogin("round_trip", "wrong12", cb)).root)));
        UserInfo signedIn = session(send(cb -> http.doRequestLogin("round_trip", "secret1", cb)));
        assertEquals(registered.getId(), signedIn.getId());
        // Each sign-in gets a new token but keeps the same user id.
        assertNotEquals(registered.getToken(), signedIn.getToken());

        Reply visitor = send(http::doRequestGetVisitorAccount);
        // A visitor account arrives as reply type 8, with a name of "guest" plus six digits and an
        // eight-character password.
        assertEquals(8, visitor.type);
        assertTrue(XmlParser.ParseNewAccount(visitor.root).getIsCompleted());
        assertTrue(MGSdkPlatform.getInstance().getVisitorInfo().getAccount().matches("guest\\d{6}"));
        assertEquals(8, MGSdkPlatform.getInstance().getVisitorInfo().getPsd().length());

        // Before any real-name check passes, the centre answers "2", which means a check is
        // needed; after one passes, it answers "1".
        assertEquals("2", XmlParser.ParseIfAnti(send(http::doRequestIfAnti).root).getResult());
        // Computed when the test runs, so the expected adult age stays correct as time passes.
        int adultAge = Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears();
        // Each row holds a card id, the expected result and the expected age. A malformed id gives
        // False and age 0 but still parses as completed; the minor and adult ids give True.
        String[][] checks = {{"12345", "False", "0"}, {MINOR_ID, "True", "10"}, {ADULT_ID, "True", String.valueOf(adultAge)}};
        for (String[] check : checks) {
            Reply anti = send(cb -> http.doRequestAnti("1", check[0], "张三", cb));
            // Real-name replies come back as type 21.
            assertEquals(21, anti.type);
            AntiAdditionInfo info = XmlParser.ParseAntiAddition(anti.root);
            assertTrue(info.getIsCompleted());
            assertEquals(check[1], info.getAntiResult());
            assertEquals(Integer.parseInt(check[2]), info.getAge());
        }
        assertEquals("1", XmlParser.ParseIfAnti(send(http::doRequestIfAnti).root).getResult());

        assertTrue(XmlParser.ParseGetPhoneVerificationCodeResult(send(cb -> http.doRequestGetPhoneVerificationCode1("+86-13800000000", cb)).root).getIsCompleted());
        // Reads the code the rule issued for that number, then shows that a wrong code fails and
        // the right one registers an account named after the number.
        String code = userCentre.code("+86-13800000000");
        assertEquals("验证码错误", failure(XmlParser.ParseUserInfo(send(cb -> http.doRequestPhoneRegister("+86-13800000000", "x" + code, cb)).root)));
        assertEquals("+86-13800000000", session(send(cb -> http.doRequestPhoneRegister("+86-13800000000", code, cb))).getAccount());

        // A token the centre never issued makes even the session query fail, which shows that
        // requests send the stored token.
        UserInfoApplication.getInstance().setUserToken("stale");
        assertEquals("登录已失效", failure(XmlParser.ParseIfAnti(send(http::doRequestIfAnti).root)));

        // Port 1 is expected to refuse the connection: the status and the error both report a
        // Request error, and no XML root arrives.
        http.init("http://127.0.0.1:1/", "YOUR_APP_ID");
        Reply refused = send(http::doRequestAllowRegister);
        assertEquals(AsyncError.ErrorType.Request, refused.status);
        assertEquals(AsyncError.ErrorType.Request, refused.error.getErrorType());
        assertNull(refused.root);
        // Restores the base URL, because the HttpRequest instance is shared.
        http.init("http://127.0.0.1:8686/", "YOUR_APP_ID");
    }
}
