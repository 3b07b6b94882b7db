/*
 * Bridges page JavaScript and the SDK inside a webview proxy. It registers one of two interface
 * objects under the name "external", passes the page's login and payment requests to
 * h5JSCallbackMgSdk, and can send login and payment results back as script calls. The interface
 * type chosen at construction, UWP by default, decides which object is registered.
 * addJavascriptInterface must run before onLoginSuccess or onPaymentResult, since it creates the
 * interface object those methods call.
 */
package com.mg.usercentersdk.h5;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.mg.usercentersdk.assi.webview.MgWebViewProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class H5JSCallbackProcessor {

    /**
     * Public and non-final, so these type values can be reassigned at run time.
     */
    public static int JS_INTERFACE_TYPE_UWP = 1;
    /**
     * 与H5做通信
     */
    public static int JS_INTERFACE_TYPE_H5 = 2;

    /**
     * A value other than the two type constants leaves mgSdkJavascriptInterface null in
     * addJavascriptInterface.
     */
    int jsInterfaceType;
    IMgSdkJavascriptInterface mgSdkJavascriptInterface;

    /**
     * While this is null, every page request is ignored.
     */
    public IH5JSCallbackMgSdk h5JSCallbackMgSdk;

    MgWebViewProxy webview;

    public H5JSCallbackProcessor(int jsInterfaceType) {
        this.jsInterfaceType = jsInterfaceType;
    }

    public H5JSCallbackProcessor() {
        this.jsInterfaceType = JS_INTERFACE_TYPE_UWP;
    }

    /**
     * The proxy is kept so that result callbacks can run script in the same page.
     */
    public void addJavascriptInterface(MgWebViewProxy webview) {
        if (jsInterfaceType == JS_INTERFACE_TYPE_H5)
            mgSdkJavascriptInterface = new H5AppWebviewMgSdkJavascriptInterface();
        else if (jsInterfaceType == JS_INTERFACE_TYPE_UWP)
            mgSdkJavascriptInterface = new H5AppWebviewMgSdkUWPJavascriptInterface();

        // Page scripts reach the chosen object through the name external.
        webview.addJavascriptInterface(mgSdkJavascriptInterface, "external");
        this.webview = webview;
    }

    public void onLoginSuccess(String userId, String token, String notice) {
        mgSdkJavascriptInterface.onLoginSuccess(userId, token, notice);
    }

    public void onPaymentResult(String serial, String callback, String code, String message) {
        mgSdkJavascriptInterface.onPaymentResult(serial, callback, code, message);
    }


    interface IMgSdkJavascriptInterface {
        public void onLoginSuccess(String userId, String token, String notice);

        public void onPaymentResult(String serial, String callback, String code, String message);
    }

    class H5AppWebviewMgSdkUWPJavascriptInterface implements IMgSdkJavascriptInterface {

        /**
         * "login" opens login and "advertisement" is ignored; any other message is read as JSON,
         * so {"DigitalGoodsKey":"g1","CallbackId":"c1","Comment":"a b"} becomes showPayment("g1",
         * "a+b", "c1").
         */
        @JavascriptInterface
        public void notify(String message) {
            if (h5JSCallbackMgSdk == null)
                return;
            if ("login".equals(message)) {
                h5JSCallbackMgSdk.showLogin();
            }
            else if("advertisement".equals(message)){
                return;
            }
            else {
                String digitalGoodsId, callback, paymentComment;
                try {
                    // Malformed JSON or any missing key is logged, and no payment is started.
                    JSONObject jsonObject = new JSONObject(message);
                    digitalGoodsId = jsonObject.getString("DigitalGoodsKey");
                    callback = jsonObject.getString("CallbackId");
                    paymentComment = jsonObject.getString("Comment");
                } catch (JSONException e) {
                    Log.e("H5JSCallbackProcessor", e.toString());
                    return;
                }
                try {
                    // If encoding fails, the raw comment is passed on after logging.
                    paymentComment = URLEncoder.encode(paymentComment, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Log.e("H5JSCallbackProcessor", e.getMessage()
                            + "\n" + e.getStackTrace());
                }

                h5JSCallbackMgSdk.showPayment(digitalGoodsId, paymentComment, callback);
            }
        }

        /**
         * Annotated, so page script can call toString on this object as well.
         */
        @JavascriptInterface
        @Override
        public String toString() {
            return "H5AppWebviewMgSdkUWPJavascriptInterface";
        }

        // Produces a safely escaped JS string literal
        private String quoteJs(String value) {
            // String.valueOf turns null into the text null, so a null argument reaches the page as
            // the string "null". JSONObject.quote adds the double quotes and escapes inner quotes
            // and backslashes.
            return JSONObject.quote(String.valueOf(value));
        }

        @Override
        public void onLoginSuccess(String userId, String token, String notice) {

            // For the arguments u1, t and n, this builds MG_CallBack("u1","t","n").
            String jsCode = "MG_CallBack(" + quoteJs(userId) + "," + quoteJs(token) + "," + quoteJs(notice) + ")";
            webview.executeJS(jsCode, null);
        }

        @Override
        public void onPaymentResult(String serial, String callback, String code, String message) {
            String jsCode = "MG_PayBack"
                    + "(" + quoteJs(serial) + "," + quoteJs(callback) + "," + quoteJs(code) + "," + quoteJs(message) + ")";
            webview.executeJS(jsCode, null);
        }
    }

    /**
     * Serves pages that call OpenMgLogin and OpenMgStore, and sends no results back.
     */
    class H5AppWebviewMgSdkJavascriptInterface implements IMgSdkJavascriptInterface {

        @JavascriptInterface
        public void OpenMgLogin() {
            if (h5JSCallbackMgSdk != null)
                h5JSCallbackMgSdk.showLogin();
        }

        @JavascriptInterface
        public void OpenMgStore(String message) {

            String digitalGoodsId, callback, paymentComment;
            try {
                JSONObject jsonObject = new JSONObject(message);
                // Reads the lower-case key names goodsKey, callback and comment, which differ from
                // those the notify variant reads.
                digitalGoodsId = jsonObject.getString("goodsKey");
                callback = jsonObject.getString("callback");
                paymentComment = jsonObject.getString("comment");
            } catch (JSONException e) {
                Log.e("H5JSCallbackProcessor", e.toString());
                return;
            }
            try {
                paymentComment = URLEncoder.encode(paymentComment, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("H5JSCallbackProcessor", e.getMessage()
                        + "\n" + e.getStackTrace());
            }
            // The handler is checked only after parsing, so malformed input is logged even while
            // no handler is set.
            if (h5JSCallbackMgSdk != null)
                h5JSCallbackMgSdk.showPayment(digitalGoodsId, paymentComment, callback);
        }

        @Override
        public void onLoginSuccess(String userId, String token, String notice) {

        }

        @Override
        public void onPaymentResult(String serial, String callback, String code, String message) {

        }
    }
}
