/*
 * Hears sign-out: a fixed message for success or for not being signed in.
 */
package com.mg.usercentersdk.listener;

public interface MGLogoutListener {
    void onSuccess(String s);

    void onFailed(String s);
}
