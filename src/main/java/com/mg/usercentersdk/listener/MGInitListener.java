/*
 * Hears init's outcome: the privacy URL, or the error message.
 */
package com.mg.usercentersdk.listener;

public interface MGInitListener {
    void onSuccess(String s);

    void onFailed(String s);
}
