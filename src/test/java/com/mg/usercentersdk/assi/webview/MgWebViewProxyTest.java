/*
 * Robolectric tests drive an MgWebViewProxy built on a set-up Activity and check its WebView
 * through the Robolectric shadow, which records the last loaded URL, its headers, the last
 * evaluated script and the registered JavaScript interfaces. The helpers find the WebView as child
 * 0 of the proxy's root, fire the page-start and page-finish callbacks, and drain the main looper
 * so posted work runs. They also call bridge methods by reflection, as page script would. The
 * tests cover loading with custom headers and events, replaying scripts on each new page, the
 * generated native-callback code, sizing of the root, closing and disposal, and both kinds of H5
 * login and payment bridge.
 */
package com.mg.usercentersdk.assi.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mg.usercentersdk.h5.H5JSCallbackProcessor;
import com.mg.usercentersdk.h5.IH5JSCallbackMgSdk;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MgWebViewProxyTest {

    /**
     * Field initializers run once per test instance, so every test gets a fresh activity, proxy
     * and event list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final MgWebViewProxy proxy = new MgWebViewProxy(activity);
    private final List<String> events = new ArrayList<>();

    private WebView webView() {
        // The WebView must stay the root's first child; the closing test reads the close button as
        // child 1.
        return (WebView) proxy.getWebviewRoot().getChildAt(0);
    }

    private ShadowWebView page() {
        return shadowOf(webView());
    }

    /** The WebView answers each load with its page-start and page-finish callbacks. */
    private void pagesLoad() {
        // Called first so that the WebView exists before its shadow is taken; the callbacks then
        // reach the client the proxy installed on it.
        proxy.getWebview();
        page().performSuccessfulPageLoadClientCallbacks();
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as the step that shows the root after a
        // page finishes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method of an object the page reaches through a JavaScript interface, as the page would. */
    private static void js(Object bridge, String name, Object... args) throws Exception {
        // getMethods lists only public methods, inherited ones included, and the first match on
        // name and argument count is invoked, so two overloads with the same count are not told
        // apart. When nothing matches, the test fails with the method name.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Needed to invoke a public method declared in a non-public class, such as an
                // anonymous bridge object.
                method.setAccessible(true);
                method.invoke(bridge, args);
                return;
            }
        }
        fail(name);
    }

    @Test
    public void openLoadsWithTheHeadersAndShowsThePageOnceLoaded() {
        proxy.AddCustomHeader("X-Token", "t1");
        proxy.EVENT_URL_BEGIN_LOAD.add((sender, url) -> events.add("begin " + url));
        proxy.EVENT_URL_LOADED.add((sender, url) -> events.add("loaded " + url));
        pagesLoad();
        // The load carries the header added earlier, and the root stays GONE until idle runs the
        // posted page-finish work.
        proxy.open("https://page.example/");
        assertEquals("https://page.example/", page().getLastLoadedUrl());
        assertEquals("t1", page().getLastAdditionalHttpHeaders().get("X-Token"));
        assertEquals(View.GONE, proxy.getWebviewRoot().getVisibility());
        idle();
        assertEquals(View.VISIBLE, proxy.getWebviewRoot().getVisibility());
        // Each event carries the URL, and begin arrives before loaded.
        assertEquals(Arrays.asList("begin https://page.example/", "loaded https://page.example/"), events);
    }

    @Test
    public void scriptsReachThePageAndJsObjectsEveryLoadedPage() {
        // No page has loaded yet, but the script is still evaluated at once.
        proxy.executeJS("start()", null);
        assertEquals("start()", page().getLastEvaluatedJavascript());
        proxy.html_window_alert("'hi'");
        assertEquals("alert('hi')", page().getLastEvaluatedJavascript());
        // Both the key and the value are JSON-quoted, so p"1 is written as "p\"1".
        proxy.setJsObject("player", "p\"1");
        assertEquals("window[\"player\"]=\"p\\\"1\";", page().getLastEvaluatedJavascript());
        // other() is evaluated after the object was set, yet after the next page finishes the last
        // script is the window["player"] assignment again, so stored objects are replayed on every
        // loaded page.
        proxy.executeJS("other()", null);
        pagesLoad();
        proxy.load("https://next.example/");
        idle();
        assertEquals("window[\"player\"]=\"p\\\"1\";", page().getLastEvaluatedJavascript());
    }

    @Test
    public void generatedCodeCallsTheRegisteredCallback() throws Exception {
        String[][] received = new String[1][];
        // Each registration returns its own key, and the generated code must reach only the
        // callback stored under that key.
        String key = proxy.registerJsNativeCallBack(params -> received[0] = params);
        proxy.registerJsNativeCallBack(params -> fail("another callback"));
        String code = MgWebViewProxy.genCodeJsNativeCallback(key, "a", "b\"c");
        assertTrue(code, code.startsWith("MgWebviewNative.invoke("));
        // The text between the first '(' and the last ')' is parsed as a JSON array, so the
        // generated arguments must be JSON strings; b"c comes back unchanged.
        JSONArray args = new JSONArray("[" + code.substring(code.indexOf('(') + 1, code.lastIndexOf(')')) + "]");
        js(page().getJavascriptInterface("MgWebviewNative"), "invoke", args.getString(0), args.getString(1));
        assertArrayEquals(new String[]{"a", "b\"c"}, received[0]);
    }

    @Test
    public void resizesSetTheRootsSize() {
        // The percentages are set before the first getWebviewRoot call, which sizes the root from
        // the display; (int) truncates, so 0.25 of 470 pixels gives 117.
        proxy.webViewWidthPercent = 0.5f;
        proxy.webViewHeightPercent = 0.25f;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup root = proxy.getWebviewRoot();
        assertEquals((int) (dm.widthPixels * 0.5f), root.getLayoutParams().width);
        assertEquals((int) (dm.heightPixels * 0.25f), root.getLayoutParams().height);
        // resize takes pixels, resizeByPercent multiplies the display size again, and
        // resizeFullScreen sets MATCH_PARENT.
        proxy.resize(300, 200);
        assertEquals(300, root.getLayoutParams().width);
        assertEquals(200, root.getLayoutParams().height);
        proxy.resizeByPercent(1f, 0.5f);
        assertEquals(dm.widthPixels, root.getLayoutParams().width);
        assertEquals((int) (dm.heightPixels * 0.5f), root.getLayoutParams().height);
        proxy.resizeFullScreen();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, root.getLayoutParams().height);
    }

    @Test
    public void closingHidesAndTellsOnceAndDisposeEndsEverything() {
        // Set before open so that the root is built with the close button as child 1, visible.
        proxy.SetIsNeedCloseButton(true);
        proxy.EVENT_WINDOW_CLOSED.add((sender, arg) -> events.add("closed"));
        proxy.open();
        ViewGroup root = proxy.getWebviewRoot();
        WebView webView = webView();
        View closeButton = root.getChildAt(1);
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        closeButton.performClick();
        assertEquals(View.GONE, root.getVisibility());
        // The close button hides the root and raises EVENT_WINDOW_CLOSED once.
        assertEquals(1, events.size());
        proxy.open();
        proxy.close();
        assertEquals(View.GONE, root.getVisibility());
        assertEquals(2, events.size());

        // dispose destroys the WebView, detaches the root and makes getWebview return null; the
        // open, close and button calls that follow raise no further closed event.
        proxy.dispose();
        assertNull(proxy.getWebview());
        assertNull(root.getParent());
        assertTrue(shadowOf(webView).wasDestroyCalled());
        proxy.open("https://page.example/");
        proxy.close();
        proxy.SetIsNeedCloseButton(false);
        assertEquals(2, events.size());
    }

    @Test
    public void h5BridgeHandsLoginAndPaymentsBothWays() throws Exception {
        IH5JSCallbackMgSdk sdk = new IH5JSCallbackMgSdk() {
            @Override
            public void showLogin() {
                events.add("login");
            }

            @Override
            public void showPayment(String goodsKey, String comment, String callback) {
                events.add(goodsKey + "|" + comment + "|" + callback);
            }
        };
        H5JSCallbackProcessor uwp = new H5JSCallbackProcessor();
        uwp.h5JSCallbackMgSdk = sdk;
        // Registers an object named external on the proxy's WebView; its notify takes "login" or a
        // JSON with DigitalGoodsKey, CallbackId and Comment.
        uwp.addJavascriptInterface(proxy);
        Object external = page().getJavascriptInterface("external");
        js(external, "notify", "login");
        js(external, "notify", "{\"DigitalGoodsKey\":\"gold\",\"CallbackId\":\"cb1\",\"Comment\":\"a b&c\"}");
        js(external, "notify", "advertisement");
        js(external, "notify", "{\"DigitalGoodsKey\":\"gold\"}");
        // Results go back to the page as MG_CallBack and MG_PayBack calls with every argument
        // JSON-quoted, so t"1 arrives as "t\"1".
        uwp.onLoginSuccess("u1", "t\"1", "hello");
        assertEquals("MG_CallBack(\"u1\",\"t\\\"1\",\"hello\")", page().getLastEvaluatedJavascript());
        uwp.onPaymentResult("s1", "cb1", "0", "ok");
        assertEquals("MG_PayBack(\"s1\",\"cb1\",\"0\",\"ok\")", page().getLastEvaluatedJavascript());

        // The H5 type registers an external object that exposes OpenMgLogin and OpenMgStore
        // instead, so it is looked up again.
        H5JSCallbackProcessor h5 = new H5JSCallbackProcessor(H5JSCallbackProcessor.JS_INTERFACE_TYPE_H5);
        h5.h5JSCallbackMgSdk = sdk;
        h5.addJavascriptInterface(proxy);
        external = page().getJavascriptInterface("external");
        js(external, "OpenMgLogin");
        js(external, "OpenMgStore", "{\"goodsKey\":\"gem\",\"callback\":\"cb2\",\"comment\":\"x y\"}");
        js(external, "OpenMgStore", "gem");
        // Comments are form-encoded, so "a b&c" becomes a+b%26c and "x y" becomes x+y. The
        // "advertisement" notify, the JSON without CallbackId and the plain "gem" store call add
        // no event.
        assertEquals(Arrays.asList("login", "gold|a+b%26c|cb1", "login", "gem|x+y|cb2"), events);
    }
}
