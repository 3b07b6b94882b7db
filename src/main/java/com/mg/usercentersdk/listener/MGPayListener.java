/*
 * Hears pay's outcome: the reply's msg attribute, or an error message.
 */
package com.mg.usercentersdk.listener;

public interface MGPayListener {
    void onSuccess(String s);

    void onFailed(String s);
}
