/*
 * Wraps an MgWebview for one activity, creating the view at construction but configuring it
 * lazily, and passes on its load and close callbacks as events. Most operations return early once
 * dispose has run, and many call initWebview first. On its first call, initWebview hands the view
 * the activity, centre, size, scale and multi-window setting, applies percent sizing, and
 * registers this proxy as listener. The public layout fields must therefore be set before the
 * first such call. open(url) loads a page and shows the view only after its first load completes.
 */
package com.mg.usercentersdk.assi.webview;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.webkit.ValueCallback;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.util.EventHandler;
import com.mg.usercentersdk.util.android.AndroidUtil;

public class MgWebViewProxy implements MgWebview.IListener {

    /**
     * A one-shot flag set by open(String) and cleared by the next onLoaded, which then shows the
     * view.
     */
    public boolean isSetWebviewVisibleAfterUrlLoadedOnce;

    /**
     * Each event is raised with this proxy as sender and the URL as argument.
     */
    public EventHandler<String> EVENT_URL_BEGIN_LOAD = new EventHandler<String>();
    public EventHandler<String> EVENT_URL_LOADED = new EventHandler<String>();
    /**
     * Raised with a null argument from both close and onClose.
     */
    public EventHandler<String> EVENT_WINDOW_CLOSED = new EventHandler<String>();
    public int initialHorizontalCenter = 0;
    public int initialVerticalCenter = 0;
    public float initialScaleX = 1.0f;
    public float initialScaleY = 1.0f;
    /**
     * 是否支持对_blank的链接进行新窗口打开
     * 默认 false
     */
    public boolean isSupportMultiWindow = false;
    /**
     * A value of -1 means unset; percent sizing is applied only when both percentages lie in (0,
     * 1].
     */
    public float webViewWidthPercent = -1;
    public float webViewHeightPercent = -1;
    /**
     * Both are -1 when the activity-only constructor is used; they are passed unchanged to Init.
     */
    protected int webViewWidth;
    protected int webViewHeight;

    /**
     * Once set by dispose it is never cleared, so the proxy cannot be reused.
     */
    boolean isDisposed = false;

    /**
     * Set after Init succeeds, so configuration and listener registration happen once per proxy.
     */
    boolean webviewIsInited = false;

    /**
     * Passed to the view at init and used by getCurrentActivity when the platform has no activity.
     */
    Activity currentActivityResolver;

    public MgWebViewProxy(int width, int height, Activity activity) {
        this.webViewWidth = width;
        this.webViewHeight = height;
        this.webview = new MgWebview();
        currentActivityResolver = activity;
    }

    public MgWebViewProxy(Activity activity) {
        this(-1, -1, activity);
    }

    public MgWebviewCustomView getWebviewRoot() {
        return getWebview().getWebviewRoot();
    }

    public MgWebview webview;

    /**
     * Triggers initialisation on first access; returns null after dispose.
     */
    public MgWebview getWebview() {
        if (isDisposed)
            return null;
        initWebview();
        return webview;
    }

    /**
     * The null callback used by html_window_alert shows a caller may skip the script's result.
     */
    public void executeJS(String js, ValueCallback<String> valueCallback) {
        initWebview();
        webview.EvaluateJS(js, valueCallback);
    }

    /**
     * Returns whatever key the view assigns to the callback.
     */
    public String registerJsNativeCallBack(
            MgWebview.IJsNativeCallBack jsNativeCallBack) {
        initWebview();
        return webview.registerJsNativeCallBack(jsNativeCallBack);
    }

    public static String genCodeJsNativeCallback(String callbackKey,
                                                 String... parameters) {
        return MgWebview.genCodeJsNativeCallback(callbackKey, parameters);
    }

    /**
     * The flag is set first so later calls return early, and the reference is nulled so a second
     * dispose skips Dispose.
     */
    public void dispose() {
        isDisposed = true;
        if (webview != null) {
            webview.Dispose();
            webview = null;
        }
    }

    /**
     * The closed event is raised here directly, after the view's Close.
     */
    public void close() {
        if (isDisposed)
            return;
        initWebview();
        webview.Close();
        EVENT_WINDOW_CLOSED.execute(this, null);
    }

    public void load(String url) {
        if (isDisposed)
            return;
        initWebview();
        webview.LoadURL(url);
    }

    public void open() {
        if (isDisposed)
            return;
        initWebview();
        webview.SetVisibility(true);
    }

    /**
     * Unlike open(), this leaves the view's visibility alone until onLoaded sees the flag.
     */
    public void open(String url) {
        if (isDisposed)
            return;
        initWebview();
        webview.LoadURL(url);
        isSetWebviewVisibleAfterUrlLoadedOnce = true;
    }

    public void setVisibility(Boolean visible) {
        if (isDisposed)
            return;
        initWebview();
        webview.SetVisibility(visible);
    }

    /**
     * Forwards without initialising the view, unlike open or load.
     */
    public void SetIsNeedCloseButton(Boolean visible) {
        if (isDisposed)
            return;
        webview.SetIsNeedCloseButton(visible);
    }

    public void setJsObject(String key, String value) {
        if (isDisposed)
            return;
        initWebview();
        webview.SetJsObject(key, value);
    }

    public void addJavascriptInterface(Object object, String name) {
        if (isDisposed)
            return;
        initWebview();
        webview.addJavascriptInterface(object, name);
    }

    public void AddCustomHeader(String key, String value) {
        if (isDisposed)
            return;
        webview.AddCustomHeader(key, value);
    }

    /**
     * Both percentages must be in (0, 1]: 0.8 and 0.6 resize the view, while 1.2 or the default -1
     * keep the pixel size given to Init.
     */
    public void initWebview() {
        if (isDisposed)
            return;
        if (!webviewIsInited) {
            webview.setCurrentActivity(currentActivityResolver);
            webview.Init(initialHorizontalCenter, initialVerticalCenter,
                    webViewWidth, webViewHeight, initialScaleX, initialScaleY, isSupportMultiWindow);
            if (webViewWidthPercent > 0 && webViewWidthPercent <= 1 &&
                    webViewHeightPercent > 0 && webViewHeightPercent <= 1) {
                webview.resizeByPercent(webViewWidthPercent, webViewHeightPercent);
            }

            webview.setListener(this);
            webviewIsInited = true;
        }

    }

    public void resizeByPercent(float widthPercent, float heightPercent) {
        if (isDisposed)
            return;
        webview.resizeByPercent(widthPercent, heightPercent);
    }

    public void resize(int width, int height) {
        if (isDisposed)
            return;
        webview.resize(width, height);
    }

    public void resizeFullScreen() {
        if (isDisposed)
            return;
        webview.resizeFullScreen();
    }

    /**
     * The text is inserted into the script without quoting, so a caller passes a JavaScript
     * expression; the text 'hi', quotes included, yields alert('hi').
     */
    public void html_window_alert(String text) {
        if (isDisposed)
            return;
        initWebview();
        webview.EvaluateJS("alert(" + text + ")", null);
    }

    /**
     * Forwards directly, with neither the disposed check nor initialisation.
     */
    public void setMultiWindowSupport(boolean supported) {
        webview.setMultiWindowSupport(supported);
    }

    @Override
    public boolean onGoback() {
        // Always reports false to the view.
        return false;
    }

    @Override
    public void onLoaded(String url) {
        if (isDisposed)
            return;
        // Clearing the flag before showing the view limits the deferred show to the first load
        // after open(String).
        if (isSetWebviewVisibleAfterUrlLoadedOnce) {
            isSetWebviewVisibleAfterUrlLoadedOnce = false;
            webview.SetVisibility(true);
        }
        EVENT_URL_LOADED.execute(this, url);

    }

    @Override
    public void onBeginLoad(String url) {
        if (isDisposed)
            return;
        EVENT_URL_BEGIN_LOAD.execute(this, url);
    }
    @Override
    public void onClose() {
        if (isDisposed)
            return;
        EVENT_WINDOW_CLOSED.execute(this, null);
    }

    protected DisplayMetrics getDisplayMetrics(Activity activity) {
        return AndroidUtil.getDisplayMetrics(activity);
    }

    protected Activity getCurrentActivity() {
        // Prefers the platform's current activity and falls back to the one given at construction.
        if (MGSdkPlatform.getInstance().getActivity() == null)
            return currentActivityResolver;
        return MGSdkPlatform.getInstance().getActivity();
    }


    public void clearPage() {
        // Forwards directly, with neither the disposed check nor initialisation.
        webview.Clear();
    }
}
