/*
 * Two static checks: whether the device has a connected active network, and whether a string holds
 * any character from the basic CJK ideograph range.
 */
package com.mg.usercentersdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.regex.Pattern;

public class Utils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when the text holds a Chinese character. */
    public static boolean isChinese(String s) {
        // find looks for one match anywhere, so "ab中" is true and "abc" is false.
        return Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find();
    }
}
