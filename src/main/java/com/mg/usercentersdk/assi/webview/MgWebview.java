/*
 * Shows a WebView in a FrameLayout root laid over the activity's content and links page and native
 * code both ways. setCurrentActivity must come first, then Init, which builds the view hidden.
 * SetVisibility, LoadURL and the resize methods act on that view afterwards. Globals set with
 * SetJsObject are kept and written into every page once it finishes loading. The page calls native
 * code through JsNative, which looks up callbacks registered by key. Listener events come from the
 * WebViewClient, the back key and the close button.
 */
package com.mg.usercentersdk.assi.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mg.usercentersdk.util.android.AndroidUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A WebView shown over the activity's content, inside an MgWebviewCustomView with an optional
 * close button. Close button and custom headers may be set before Init; everything else needs it.
 */
public class MgWebview {

    public interface IListener {
        /** Back was pressed; true when the listener handled it, else the page goes back. */
        boolean onGoback();

        void onLoaded(String url);

        void onBeginLoad(String url);

        /** The close button was pressed. */
        void onClose();
    }

    public interface IJsNativeCallBack {
        void onCallBack(String[] params);
    }

    /** The name under which the page reaches the native callbacks. */
    private static final String JS_NATIVE = "MgWebviewNative";

    /**
     * Init and resizeByPercent read it, so setCurrentActivity must come before either.
     */
    private Activity mActivity;
    private MgWebviewCustomView mRoot;
    private WebView mWebView;
    private Button mCloseButton;
    private IListener mListener;
    /**
     * Remembers a choice made before Init so Init can apply it to the button it creates.
     */
    private boolean mNeedCloseButton;
    /**
     * Sent with every LoadURL; headers added later apply only to later loads.
     */
    private final HashMap<String, String> mHeaders = new HashMap<String, String>();
    /**
     * Insertion-ordered, so globals are re-injected in the order first set; setting a key again
     * replaces its value but keeps its place.
     */
    private final LinkedHashMap<String, String> mJsObjects = new LinkedHashMap<String, String>();
    /**
     * Entries are only ever added, so registration keys stay distinct.
     */
    private final HashMap<String, IJsNativeCallBack> mJsNativeCallBacks = new HashMap<String, IJsNativeCallBack>();

    public void setCurrentActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Builds the hidden view over the activity's content: width and height in pixels (-1 fills the
     * screen), moved from the centre by hCenter and vCenter, and scaled.
     */
    public void Init(int hCenter, int vCenter, int width, int height, float scaleX, float scaleY, boolean multiWindow) {
        mRoot = new MgWebviewCustomView(mActivity);
        mWebView = new WebView(mActivity);
        // Needed for EvaluateJS, the injected globals and JsNative.
        mWebView.getSettings().setJavaScriptEnabled(true);
        setMultiWindowSupport(multiWindow);
        mWebView.addJavascriptInterface(new JsNative(), JS_NATIVE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (mListener != null)
                    mListener.onBeginLoad(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A new page starts with a fresh window, so every stored global is written again
                // before the listener hears onLoaded.
                for (Map.Entry<String, String> jsObject : mJsObjects.entrySet())
                    EvaluateJS(jsObjectCode(jsObject.getKey(), jsObject.getValue()), null);
                if (mListener != null)
                    mListener.onLoaded(url);
            }
        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of back acts. Returning false leaves the key to others when the
                // listener took it or the page has no history.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP
                        || (mListener != null && mListener.onGoback()) || !mWebView.canGoBack())
                    return false;
                mWebView.goBack();
                return true;
            }
        });
        mRoot.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
        mCloseButton = new Button(mActivity);
        mCloseButton.setText("关闭");
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Close();
                if (mListener != null)
                    mListener.onClose();
            }
        });
        mRoot.addView(mCloseButton, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        // Applies a close-button choice made before Init, when the button did not exist yet.
        SetIsNeedCloseButton(mNeedCloseButton);
        // In pixels from the centred position set by Gravity.CENTER below; for example, hCenter
        // 100 moves the view 100 px right.
        mRoot.setTranslationX(hCenter);
        mRoot.setTranslationY(vCenter);
        mRoot.setScaleX(scaleX);
        mRoot.setScaleY(scaleY);
        // Starts hidden until SetVisibility(true).
        mRoot.setVisibility(View.GONE);
        mActivity.addContentView(mRoot, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    public MgWebviewCustomView getWebviewRoot() {
        return mRoot;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void AddCustomHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void LoadURL(String url) {
        mWebView.loadUrl(url, mHeaders);
    }

    public void SetVisibility(boolean visible) {
        mRoot.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void SetIsNeedCloseButton(boolean visible) {
        mNeedCloseButton = visible;
        if (mCloseButton != null)
            mCloseButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void Close() {
        SetVisibility(false);
    }

    public void Clear() {
        mWebView.loadUrl("about:blank");
    }

    public void Dispose() {
        // Repeat calls do nothing; afterwards, methods that use mWebView need a new Init.
        if (mRoot == null)
            return;
        ((ViewGroup) mRoot.getParent()).removeView(mRoot);
        mWebView.destroy();
        mRoot = null;
        mWebView = null;
    }

    public void resize(int width, int height) {
        ViewGroup.LayoutParams lp = mRoot.getLayoutParams();
        lp.width = width;
        lp.height = height;
        mRoot.setLayoutParams(lp);
    }

    public void resizeByPercent(float widthPercent, float heightPercent) {
        DisplayMetrics dm = AndroidUtil.getDisplayMetrics(mActivity);
        // For example, on a 1080-pixel-wide screen a widthPercent of 0.5 gives 540; the cast
        // truncates.
        resize((int) (dm.widthPixels * widthPercent), (int) (dm.heightPixels * heightPercent));
    }

    public void resizeFullScreen() {
        resize(-1, -1);
    }

    public void EvaluateJS(String js, ValueCallback<String> callback) {
        mWebView.evaluateJavascript(js, callback);
    }

    public void addJavascriptInterface(Object object, String name) {
        mWebView.addJavascriptInterface(object, name);
    }

    /** The page sees key as a global holding value, now and on every page loaded later. */
    public void SetJsObject(String key, String value) {
        mJsObjects.put(key, value);
        // Runs at once on the current page and again after each later page load, through
        // onPageFinished.
        EvaluateJS(jsObjectCode(key, value), null);
    }

    private static String jsObjectCode(String key, String value) {
        // JSONObject.quote escapes both strings; for example, key a and value b give
        // window["a"]="b";.
        return "window[" + JSONObject.quote(key) + "]=" + JSONObject.quote(value) + ";";
    }

    public void setMultiWindowSupport(boolean supported) {
        mWebView.getSettings().setSupportMultipleWindows(supported);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(supported);
    }

    /** Returns the key under which the page calls the callback (genCodeJsNativeCallback). */
    public String registerJsNativeCallBack(IJsNativeCallBack callBack) {
        // Keys run cb1, cb2 and so on, numbered from the count already registered.
        String key = "cb" + (mJsNativeCallBacks.size() + 1);
        mJsNativeCallBacks.put(key, callBack);
        return key;
    }

    /** The JavaScript that, run in the page, calls the callback registered under key with parameters. */
    public static String genCodeJsNativeCallback(String key, String... parameters) {
        // The parameters become a JSON array string quoted as one JS string; for example, key cb1
        // with x gives MgWebviewNative.invoke("cb1","[\"x\"]");, which invoke parses back.
        return JS_NATIVE + ".invoke(" + JSONObject.quote(key) + ","
                + JSONObject.quote(new JSONArray(Arrays.asList(parameters)).toString()) + ");";
    }

    /** The page's way to the native callbacks; it is called on the WebView's JavaScript thread. */
    class JsNative {
        @JavascriptInterface
        public void invoke(String key, String parameters) throws JSONException {
            IJsNativeCallBack callBack = mJsNativeCallBacks.get(key);
            // An unknown key is ignored.
            if (callBack == null)
                return;
            // parameters must be a JSON array string; otherwise a JSONException is thrown back to
            // the page's call.
            JSONArray array = new JSONArray(parameters);
            String[] params = new String[array.length()];
            for (int i = 0; i < params.length; i++)
                params[i] = array.getString(i);
            // Runs on the JavaScript thread, not the UI thread.
            callBack.onCallBack(params);
        }
    }
}
