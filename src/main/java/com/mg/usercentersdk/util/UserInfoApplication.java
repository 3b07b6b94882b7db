/*
 * Keeps one process-wide instance, created eagerly, that the SDK's screens share: sign-in input,
 * real-name details, the signed-in user's id and token, callback text, the login type, the screen
 * orientation and the login listener. Fields are plain and start as null, 0 or false, so a reader
 * sees only what some earlier step set. The test fills the user id and token from a sign-in reply
 * before it calls requests that need a session, and WrapperActivity records the orientation in
 * onCreate.
 */
package com.mg.usercentersdk.util;

import android.os.Handler;

import com.mg.usercentersdk.listener.MGLoginListener;

/**
 * The SDK's session state, shared by its screens: what the user typed, who is signed in, and the
 * listener and handler the screens report to.
 */
public class UserInfoApplication {

    public static final int LOGIN_TYPE_ACCOUNT = 1;
    public static final int LOGIN_TYPE_VISITOR = 2;

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final UserInfoApplication instance = new UserInfoApplication();

    /** Receives the "if anti" answer in arg1: 0 or 1 signed in, 2 real-name check needed. */
    public Handler antiAdditionHandler;

    /**
     * Nothing here synchronizes these fields, so a value written on one thread has no guaranteed
     * visibility on another.
     */
    private String AccountId;
    private String Password;
    private String IDCard;
    private String Realname;
    private String IsAnti;
    private int AntiAge;
    private String UserID;
    private String UserToken;
    private String UserLoginName;
    private String mCallBackData;
    private String mCallBackMessage;
    private String mMessage;
    private int mLoginType;
    /**
     * False until setLogin(true); setting it back to false leaves the user id and token as they
     * were.
     */
    private boolean Login;
    /**
     * Holds the Configuration orientation value that WrapperActivity stores in onCreate.
     */
    private int mScreenOrientation;
    /**
     * Null until a caller sets it, and getLoginListener returns null until then.
     */
    private MGLoginListener LoginListener;

    public static UserInfoApplication getInstance() {
        return instance;
    }

    public String getAccountId() {
        return AccountId;
    }

    public void setAccountId(String accountId) {
        AccountId = accountId;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getIDCard() {
        return IDCard;
    }

    public void setIDCard(String IDCard) {
        this.IDCard = IDCard;
    }

    public String getRealname() {
        return Realname;
    }

    public void setRealname(String realname) {
        Realname = realname;
    }

    public String getIsAnti() {
        return IsAnti;
    }

    public void setIsAnti(String isAnti) {
        IsAnti = isAnti;
    }

    public void setAntiAge(int antiAge) {
        AntiAge = antiAge;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String userToken) {
        UserToken = userToken;
    }

    public String getUserLoginName() {
        return UserLoginName;
    }

    public void setUserLoginName(String userLoginName) {
        UserLoginName = userLoginName;
    }

    public String getmCallBackData() {
        return mCallBackData;
    }

    public void setmCallBackData(String mCallBackData) {
        this.mCallBackData = mCallBackData;
    }

    public String getmCallBackMessage() {
        return mCallBackMessage;
    }

    public void setmCallBackMessage(String mCallBackMessage) {
        this.mCallBackMessage = mCallBackMessage;
    }

    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setmLoginType(int mLoginType) {
        this.mLoginType = mLoginType;
    }

    public boolean isLogin() {
        return Login;
    }

    public void setLogin(boolean login) {
        Login = login;
    }

    public int getmScreenOrientation() {
        return mScreenOrientation;
    }

    public void setmScreenOrientation(int mScreenOrientation) {
        this.mScreenOrientation = mScreenOrientation;
    }

    public MGLoginListener getLoginListener() {
        return LoginListener;
    }

    public void setLoginListener(MGLoginListener loginListener) {
        LoginListener = loginListener;
    }
}
