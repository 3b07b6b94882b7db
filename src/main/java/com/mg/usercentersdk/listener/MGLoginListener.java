/*
 * Hears sign-in success as JSON with userId, token and userName.
 */
package com.mg.usercentersdk.listener;

public interface MGLoginListener {
    void onSuccess(String s);

    void onFailed(String s);
}
