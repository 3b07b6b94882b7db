/*
 * Stand-in for the FaceBook sign-in service, which is not part of this project and can't be reached
 * here: a sign-in tells the SDK's login listener that the service is not available.
 */
package com.mg.usercentersdk.thirdparty;

import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.util.UserInfoApplication;

public class FacebookLogin {

    private static final FacebookLogin instance = new FacebookLogin();

    public static FacebookLogin getInstance() {
        return instance;
    }

    public void login(String[] permissions) {
        MGLoginListener listener = UserInfoApplication.getInstance().getLoginListener();
        if (listener != null)
            listener.onFailed("FaceBook sign-in is not available here");
    }
}
