package com.mg.usercentersdk.util;

import android.util.Log;

/**
 * The SDK's log. The forms with a flag log the caller's stack with the message when it is true.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        i(tag, msg, false);
    }

    public static void i(String tag, String msg, boolean withStack) {
        Log.i(tag, msg, withStack ? new Throwable() : null);
    }

    public static void w(String tag, String msg, boolean withStack) {
        Log.w(tag, msg, withStack ? new Throwable() : null);
    }
}
