/*
 * Stand-in for the Google sign-in service, which is not part of this project and can't be reached
 * here: a sign-in tells the SDK's login listener that the service is not available.
 */
package com.mg.usercentersdk.thirdparty;

import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.util.UserInfoApplication;

public class GoogleLogin {

    private static final GoogleLogin instance = new GoogleLogin();

    public static GoogleLogin getInstance() {
        return instance;
    }

    public void login() {
        MGLoginListener listener = UserInfoApplication.getInstance().getLoginListener();
        if (listener != null)
            listener.onFailed("Google sign-in is not available here");
    }

    /** The service keeps no session here, so there is nothing to sign out of. */
    public void logout() {
    }
}
