/*
 * URL-encodes a string as UTF-8, so a space becomes "+" and "&" becomes "%26".
 */
package com.mg.usercentersdk.util.mix;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class EncryptUtil {

    public static String encodeToUrlEncodeString(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
