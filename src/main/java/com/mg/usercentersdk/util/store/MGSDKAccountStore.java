/*
 * Reads and writes string values by key in one private SharedPreferences file; a missing key reads
 * as null, and apply writes to disk asynchronously.
 */
package com.mg.usercentersdk.util.store;

import android.content.Context;

/**
 * The SDK's account preferences, kept in the app's shared preferences.
 */
public class MGSDKAccountStore {

    private static final String NAME = "mg_sdk_account";

    public static String getPreference(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setPreference(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
