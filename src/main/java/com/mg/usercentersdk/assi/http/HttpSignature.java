/*
 * Computes a signature on each call from the arg list and key given at construction, so Sign
 * reflects any later changes to that list.
 */
package com.mg.usercentersdk.assi.http;

import com.mg.usercentersdk.util.mix.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs request args with a secret key: HMAC-SHA256 over the args sorted by key and joined as a
 * query, in lower-case hex.
 */
public class HttpSignature {

    private final ArrayList<HttpArg> args;
    private final String secretKey;

    public HttpSignature(ArrayList<HttpArg> args, String secretKey) {
        this.args = args;
        this.secretKey = secretKey;
    }

    public String Sign() {
        // Sorting a copy leaves the caller's order alone; Collections.sort is stable, so args with
        // equal keys keep their input order.
        ArrayList<HttpArg> sorted = new ArrayList<HttpArg>(args);
        Collections.sort(sorted, new Comparator<HttpArg>() {
            @Override
            public int compare(HttpArg a, HttpArg b) {
                // String.compareTo orders by UTF-16 code unit, so "Z" sorts before "a".
                return a.Key.compareTo(b.Key);
            }
        });
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(StringUtil.join("&", sorted.toArray()).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            // A missing algorithm or a bad or null key surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }
}
