/*
 * Stand-in for the QQ sign-in service, which is not part of this project and can't be reached
 * here: a sign-in tells the SDK's login listener that the service is not available.
 */
package com.mg.usercentersdk.thirdparty;

import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.util.UserInfoApplication;

public class QQLogin {

    private static final QQLogin instance = new QQLogin();

    public static QQLogin getInstance() {
        return instance;
    }

    public void login() {
        MGLoginListener listener = UserInfoApplication.getInstance().getLoginListener();
        if (listener != null)
            listener.onFailed("QQ sign-in is not available here");
    }
}
