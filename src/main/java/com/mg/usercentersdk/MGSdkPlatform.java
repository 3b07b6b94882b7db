/*
 * Holds the SDK's shared state for the game and drives its calls. init must come first. It reads
 * the app key, the user centre's URL and the app id from string resources, sets up HttpRequest
 * with them and asks for the app info. XmlParser writes that reply into this object's AppInfo
 * before the init listener hears the result. login stores its listener in UserInfoApplication and
 * opens WrapperActivity, while logout and pay first check UserInfoApplication's sign-in flag.
 * XmlParser calls the model setters as replies arrive, and the SDK's screens read the models
 * through the getters.
 */
package com.mg.usercentersdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;

import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.listener.MGInitListener;
import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.listener.MGLogoutListener;
import com.mg.usercentersdk.listener.MGPayListener;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.platform.model.VisitorInfo;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.w3c.dom.Element;

/**
 * The SDK's entry point: init, sign-in, sign-out and payment for the game, and what the user
 * centre told of the app and the user.
 */
public class MGSdkPlatform {

    private static final String VERSION = "1.0.0";
    /**
     * Created when the class loads, so getInstance never returns null and every caller shares one
     * set of fields.
     */
    private static MGSdkPlatform instance = new MGSdkPlatform();

    private Activity mActivity;
    /**
     * Non-null before init so getAppInfo can be read at once; init replaces it with one built from
     * the app key.
     */
    private AppInfo mAppInfo = new AppInfo("");
    private UserInfo mUserInfo;
    private VisitorInfo mVisitorInfo;
    private AntiAdditionInfo mAntiInfo;

    public static MGSdkPlatform getInstance() {
        return instance;
    }

    /**
     * Reads the SDK's settings and asks the user centre for the app info.
     */
    public void init(Activity activity, final MGInitListener listener) {
        mActivity = activity;
        Resources res = activity.getResources();
        // Must be set before the request below, because ParseAppInfo fills in whatever getAppInfo
        // returns, so the reply lands in this new object.
        mAppInfo = new AppInfo(res.getString(R.string.mg_sdk_app_key));
        // Every later request is built from this URL and app id, so login, pay and the dialogs'
        // requests depend on init having run.
        HttpRequest.getInstance().init(res.getString(R.string.mg_sdk_user_center_url), res.getString(R.string.mg_sdk_app_id));
        HttpRequest.getInstance().doRequestAppInfo(new HttpRequest.RequestDataCallBack() {
            @Override
            public void onRequestResult(int type, int status, Element root, AsyncError error) {
                // Status 0 only means a reply was read and parsed as XML; ParseAppInfo still fails
                // it unless the root's code attribute is "0".
                AsyncResult<AppInfo> result = status == 0 ? XmlParser.ParseAppInfo(root) : new AsyncResult<AppInfo>(error);
                // On success the listener gets the privacy URL that ParseAppInfo has just stored
                // in mAppInfo.
                if (result.getIsCompleted())
                    listener.onSuccess(mAppInfo.getPrivacyUrl());
                else
                    listener.onFailed(result.getErrorInfo());
            }
        });
    }

    /** Opens the SDK's sign-in screens; the listener hears how the sign-in ends. */
    public void login(Activity activity, MGLoginListener listener) {
        // The listener is stored before the activity starts because the sign-in screens reach it
        // only through UserInfoApplication.
        UserInfoApplication.getInstance().setLoginListener(listener);
        activity.startActivity(new Intent(activity, WrapperActivity.class));
    }

    public void logout(Activity activity, MGLogoutListener listener) {
        UserInfoApplication user = UserInfoApplication.getInstance();
        if (!user.isLogin()) {
            listener.onFailed("not signed in");
            return;
        }
        // Clears the session that signed requests take their userId and token from; isLogin false
        // also makes pay refuse.
        user.setLogin(false);
        user.setUserID(null);
        user.setUserToken(null);
        user.setUserLoginName(null);
        // Drops the user info that ParseUserInfo stored, so getUserInfo returns null after
        // sign-out.
        mUserInfo = null;
        MGSDKAccountStore.setPreference(activity, "com.mg.logout", "true");
        listener.onSuccess("signed out");
    }

    /**
     * Asks the user centre's billing for the goods; the listener hears the reply's message.
     */
    public void pay(Activity activity, String goodsKey, String comment, String callbackId, final MGPayListener listener) {
        // Refused before any request is sent; otherwise doRequestPay reads userId and token from
        // UserInfoApplication when it is called.
        if (!UserInfoApplication.getInstance().isLogin()) {
            listener.onFailed("not signed in");
            return;
        }
        HttpRequest.getInstance().doRequestPay(goodsKey, comment, callbackId, new HttpRequest.RequestDataCallBack() {
            @Override
            public void onRequestResult(int type, int status, Element root, AsyncError error) {
                // ParseNewResult succeeds only on code "0"; on success the listener gets the
                // root's msg attribute.
                AsyncResult<Element> result = status == 0 ? XmlParser.ParseNewResult(root) : new AsyncResult<Element>(error);
                if (result.getIsCompleted())
                    listener.onSuccess(root.getAttribute("msg"));
                else
                    listener.onFailed(result.getErrorInfo());
            }
        });
    }

    /** Opens the real-name screen in a WrapperActivity of its own. */
    public void antiAdditionDialog(Activity activity) {
        // LoginDialog calls this when the "if anti" answer is 2.
        activity.startActivity(new Intent(activity, WrapperActivity.class).putExtra(WrapperActivity.EXTRA_ANTI_ADDITION, true));
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String getVersion() {
        return VERSION;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    /**
     * Null until a sign-in reply is parsed successfully, and again after logout.
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public VisitorInfo getVisitorInfo() {
        return mVisitorInfo;
    }

    public void setVisitorInfo(VisitorInfo visitorInfo) {
        mVisitorInfo = visitorInfo;
    }

    public AntiAdditionInfo getAntiInfo() {
        return mAntiInfo;
    }

    public void setAntiInfo(AntiAdditionInfo antiInfo) {
        mAntiInfo = antiInfo;
    }

    // The game forwards its lifecycle; the SDK's own sign-in keeps no state that needs it.
    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
