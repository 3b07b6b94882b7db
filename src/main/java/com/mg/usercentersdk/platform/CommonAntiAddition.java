/*
 * Holds one callback for the "if anti" reply of every sign-in path. It turns the answer into a
 * Message for whichever handler is installed as UserInfoApplication.antiAdditionHandler.
 */
package com.mg.usercentersdk.platform;

import android.os.Message;
import android.widget.Toast;

import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.w3c.dom.Element;

/**
 * The "if anti" step every sign-in ends with: the answer goes to
 * UserInfoApplication.antiAdditionHandler in arg1 (0 or 1 signed in, 2 real-name check needed).
 */
public class CommonAntiAddition {

    public static HttpRequest.RequestDataCallBack requestDataCallBackIfAnti = new HttpRequest.RequestDataCallBack() {
        @Override
        public void onRequestResult(int type, int status, Element root, AsyncError error) {
            // The loading dialog is hidden on every reply, success or not.
            WrapperActivity.getInstance().hideLoadingDialog();
            AsyncResult<String> result = status == 0 ? XmlParser.ParseIfAnti(root) : new AsyncResult<String>(error);
            // On failure the message is stored and toasted and no Message is sent, so the sign-in
            // screen stays open.
            if (!result.getIsCompleted()) {
                UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
                Toast.makeText(WrapperActivity.getInstance(), result.getErrorInfo(), Toast.LENGTH_SHORT).show();
                return;
            }
            Message msg = Message.obtain();
            // For example, an anti attribute of "2" sends arg1 2, which LoginDialog's handler
            // answers by opening the real-name screen.
            msg.arg1 = Integer.parseInt(result.getResult());
            UserInfoApplication.getInstance().antiAdditionHandler.sendMessage(msg);
        }
    };
}
