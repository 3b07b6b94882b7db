/*
 * Sends each user-centre request on a new background thread with HttpURLConnection and hands the
 * outcome back on the main thread. init must run first: every URL is mUrl followed directly by the
 * request's path, and every request carries mAppId. Each doRequest method fixes a type number and
 * a path and passes its arguments as key-value pairs to request. request tracks how far it got, so
 * a failure reports the step that broke as its error type.
 */
package com.mg.usercentersdk.assi.http;

import android.os.Handler;
import android.os.Looper;

import com.mg.usercentersdk.util.UserInfoApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

/**
 * Sends the SDK's requests to the user centre. Each request is a signed GET (HttpRequestData) sent
 * off the UI thread; its callback runs on the UI thread with the request's type and either status
 * 0 and the reply's root element, or a non-zero status (the ErrorType) and the error.
 */
public class HttpRequest {

    /**
     * Called once per request, on the main thread.
     */
    public interface RequestDataCallBack {
        void onRequestResult(int type, int status, Element root, AsyncError error);
    }

    private static final HttpRequest instance = new HttpRequest();

    /**
     * Null until init; paths are appended with no separator added.
     */
    private String mUrl;
    private String mAppId;

    public static HttpRequest getInstance() {
        return instance;
    }

    /** Sets the user centre's URL and the app's id, from the SDK's settings. */
    public void init(String url, String appId) {
        mUrl = url;
        mAppId = appId;
    }

    public void doRequestAppInfo(RequestDataCallBack cb) {
        // The type number comes back in the callback so one callback can tell replies apart; types
        // 9, 11 and 13 all use sendCode and differ only in this number.
        request(1, "appInfo", cb);
    }

    public void doRequestLogin(String account, String password, RequestDataCallBack cb) {
        request(5, "login", cb, "account", account, "password", password);
    }

    public void doRequestRegister(String account, String password, RequestDataCallBack cb) {
        request(6, "register", cb, "account", account, "password", password);
    }

    public void doRequestAllowRegister(RequestDataCallBack cb) {
        request(7, "allowRegister", cb);
    }

    public void doRequestGetVisitorAccount(RequestDataCallBack cb) {
        request(8, "visitorAccount", cb);
    }

    public void doRequestGetEmailVerificationCode(String email, RequestDataCallBack cb) {
        request(9, "sendCode", cb, "address", email);
    }

    public void doRequestBindEmail(String email, String code, RequestDataCallBack cb) {
        // userId() and token() are evaluated here on the caller's thread, so a later sign-out does
        // not change a request already made.
        request(10, "bind", cb, "address", email, "code", code, "userId", userId(), "token", token());
    }

    public void doRequestGetPhoneVerificationCode(String phone, RequestDataCallBack cb) {
        request(11, "sendCode", cb, "address", phone);
    }

    public void doRequestBindPhone(String phone, String code, RequestDataCallBack cb) {
        request(12, "bind", cb, "address", phone, "code", code, "userId", userId(), "token", token());
    }

    /** Asks for the code that signs in with a phone number (doRequestPhoneRegister). */
    public void doRequestGetPhoneVerificationCode1(String phone, RequestDataCallBack cb) {
        request(13, "sendCode", cb, "address", phone);
    }

    public void doRequestPhoneRegister(String phone, String code, RequestDataCallBack cb) {
        request(14, "phoneLogin", cb, "phone", phone, "code", code);
    }

    public void doRequestIfAnti(RequestDataCallBack cb) {
        request(20, "ifAnti", cb, "userId", userId(), "token", token());
    }

    public void doRequestAnti(String cardType, String idCard, String realName, RequestDataCallBack cb) {
        request(21, "anti", cb, "cardType", cardType, "idCard", idCard, "realName", realName,
                "userId", userId(), "token", token());
    }

    public void doRequestPay(String goodsKey, String comment, String callbackId, RequestDataCallBack cb) {
        request(30, "pay", cb, "goodsKey", goodsKey, "comment", comment, "callbackId", callbackId,
                "userId", userId(), "token", token());
    }

    private static String userId() {
        return UserInfoApplication.getInstance().getUserID();
    }

    private static String token() {
        return UserInfoApplication.getInstance().getUserToken();
    }

    /**
     * keyValues are the args as key, value, key, value...; an arg whose value is null is left out.
     */
    private void request(final int type, final String path, final RequestDataCallBack cb, final String... keyValues) {
        // Bound to the main looper, so the callback runs on the UI thread whichever thread called
        // request.
        final Handler main = new Handler(Looper.getMainLooper());
        // Each request gets its own thread, with no pool, queue or way to cancel.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Element root = null;
                AsyncError error = null;
                // stage is advanced just before each step, so a caught exception is labelled with
                // the step that failed: building the URL, sending, the status check or parsing.
                int stage = AsyncError.ErrorType.PrepareRequest;
                try {
                    HttpRequestData data = new HttpRequestData(mUrl + path);
                    data.getHttpArgs().add(new HttpArg("appId", mAppId));
                    // Reads pairs; an odd count makes keyValues[i + 1] throw inside the try, which
                    // is reported as a PrepareRequest error.
                    for (int i = 0; i < keyValues.length; i += 2)
                        data.getHttpArgs().add(new HttpArg(keyValues[i], keyValues[i + 1]));
                    HttpURLConnection connection = (HttpURLConnection) data.CreateUri().openConnection();
                    // Connect and read each wait at most 10 seconds; a timeout counts as a Request
                    // or a ServerResponseParse error, depending on where it happens.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    stage = AsyncError.ErrorType.Request;
                    int code = connection.getResponseCode();
                    stage = AsyncError.ErrorType.ResponseStatusCode;
                    // Any status other than 200 fails; for example, 404 becomes a
                    // ResponseStatusCode error whose exception message is "HTTP 404".
                    if (code != HttpURLConnection.HTTP_OK)
                        throw new IOException("HTTP " + code);
                    stage = AsyncError.ErrorType.ServerResponseParse;
                    // try-with-resources closes the stream even when parsing fails.
                    try (InputStream in = connection.getInputStream()) {
                        root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    }
                } catch (Exception e) {
                    error = new AsyncError("请求失败：" + e.getMessage(), stage, e);
                }
                final Element reply = root;
                final AsyncError failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Status is 0 only when no exception was caught; otherwise it is the
                        // stage's error type.
                        cb.onRequestResult(type, failure == null ? 0 : failure.getErrorType(), reply, failure);
                    }
                });
            }
        }).start();
    }
}
