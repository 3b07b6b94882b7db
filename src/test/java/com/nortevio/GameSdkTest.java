/*
 * Runs GameActivity under Robolectric against the local user-centre server that the UserCentre
 * rule starts for each test. It checks what the game passed to its native entry points through the
 * call counts and last arguments that TestSupport reads from system properties. The sign-in tests
 * go through TestSupport.signIn, which registers a new account and passes the real-name check. One
 * test swaps the SDK singleton for a wrapper and puts it back when it ends.
 */
package com.nortevio;

import static org.junit.Assert.*;
import static support.TestSupport.calls;
import static support.TestSupport.last;
import static support.TestSupport.signIn;
import static support.TestSupport.waitFor;

import android.app.Activity;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.listener.MGPayListener;
import com.mg.usercentersdk.platform.model.AppInfo;
import com.mg.usercentersdk.platform.model.ThirdLogin;

import java.io.IOException;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stub.usercentre.UserCentreServer;
import support.TestSupport.UserCentre;

/** The game's calls into the SDK: init, sign-out and purchases. */
@RunWith(RobolectricTestRunner.class)
public class GameSdkTest {

    /**
     * Before each test the rule starts a new server on DEFAULT_PORT. After it, the rule stops
     * whichever server is current, so a server swapped in by replace is stopped as well.
     */
    @Rule
    public final UserCentre userCentre = new UserCentre();

    /** Billing that takes every payment: only the tests have it. */
    static class PayingUserCentre extends UserCentreServer {
        /**
         * HttpServer.create binds the port inside the constructor, so this throws while another
         * server still holds it.
         */
        PayingUserCentre() throws IOException {
            super(DEFAULT_PORT);
        }

        @Override
        protected String billing(Map<String, String> q) {
            // Code 0 is the success code that reply() writes, where fail() writes 1; the message
            // names the goods that was bought.
            return "<result code=\"0\" msg=\"paid " + q.get("goodsKey") + "\"/>";
        }
    }

    private static boolean logged(String message) {
        // Matches by prefix on the "xqge_live" tag, so whatever a log line adds after the message
        // does not matter.
        return ShadowLog.getLogsForTag("xqge_live").stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void initReadsTheAppInfoAndFailsSoftlyWithTheServerDown() throws Exception {
        // setup() takes the activity through create, start and resume. The init request is
        // answered on another thread, so its result shows only once waitFor has idled the main
        // looper.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> logged("InitThirdSDK MGSdkPlatform onSuccess"));
        AppInfo info = MGSdkPlatform.getInstance().getAppInfo();
        // The server builds this URL from the request's Host header, so it names the address and
        // DEFAULT_PORT that the SDK called.
        assertEquals("http://127.0.0.1:8686/privacy.html", info.getPrivacyUrl());
        // There is one id per entry of the server's THIRD_LOGINS, in that order, each with
        // "_48X48" added.
        assertEquals("QQ_48X48,WeiXin_48X48,FaceBook_48X48,Google_48X48,Phone_48X48",
                info.getLstThirdLogin().stream().map(ThirdLogin::getId).collect(Collectors.joining(",")));

        // With no server on the port, the second init's request fails, and the rule's after() then
        // finds null and stops nothing.
        userCentre.replace(null);
        // Drops the first activity's log lines so the wait below sees only this init.
        ShadowLog.clear();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        waitFor(() -> logged("InitThirdSDK MGSdkPlatform onFailed"));
        // The SDK singleton still holds an AppInfo after a failed init.
        assertNotNull(MGSdkPlatform.getInstance().getAppInfo());
        // Even with init failed, the width reaches the native record as its last argument.
        game.setNotchWidth(7);
        assertEquals("7", last("APISetNotchWidthJNI"));
    }

    @Test
    public void logoutReachesNativeCodeOnlyAfterASignIn() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        signIn(game, "logout_player");
        // The counts are system properties kept for the whole JVM run, so each check compares
        // against a count taken first.
        int before = calls("APILogoutJNI");
        game.Logout();
        assertEquals(before + 1, calls("APILogoutJNI"));
        // Without a new sign-in, a second Logout adds no call.
        game.Logout();
        assertEquals(before + 1, calls("APILogoutJNI"));
    }

    @Test
    public void purchasesReportTheBillingsAnswerOnce() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        signIn(game, "first_buyer");
        int failed = calls("APIBuyFailJNI");
        // The default server's billing answers with code 1, so this purchase ends as one failure.
        game.sendBuyIap("eight.ball.live.spin", 20014);
        waitFor(() -> calls("APIBuyFailJNI") == failed + 1);

        // The old server is stopped first because the new one binds the same port as soon as it is
        // constructed.
        userCentre.replace(null);
        userCentre.replace(new PayingUserCentre());
        // The new server starts with no accounts or tokens, so the game signs out and registers a
        // fresh account whose token this server knows.
        game.Logout();
        signIn(game, "paying_buyer");
        // The SDK hands each result on twice: the game takes only the first.
        MGSdkPlatform sdk = MGSdkPlatform.getInstance();
        // Swaps the private static instance field so that getInstance returns a wrapper. The
        // wrapper passes pay on to the saved real SDK and hands each result to both callbacks,
        // first the matching one and then the other.
        ReflectionHelpers.setStaticField(MGSdkPlatform.class, "instance", new MGSdkPlatform() {
            @Override
            public void pay(Activity activity, String goodsKey, String comment, String callbackId, MGPayListener listener) {
                sdk.pay(activity, goodsKey, comment, callbackId, new MGPayListener() {
                    @Override
                    public void onSuccess(String s) {
                        listener.onSuccess(s);
                        listener.onFailed(s);
                    }

                    @Override
                    public void onFailed(String s) {
                        listener.onFailed(s);
                        listener.onSuccess(s);
                    }
                });
            }
        });
        // The finally block puts the real SDK back, so later tests are not left with the wrapper.
        try {
            int bought = calls("APIBuyJNI");
            game.sendBuyIap("eight.ball.live.deal.10000", 20017);
            waitFor(() -> calls("APIBuyJNI") == bought + 1);
            assertEquals("0,", last("APIBuyJNI"));
            game.sendBuyIap("eight.ball.live.coins.10000", 20001);
            // The second purchase is expected to end as one more failure, not as a success.
            waitFor(() -> calls("APIBuyFailJNI") == failed + 2);
            // The sleep and one more looper pass give any second callback time to land before the
            // totals are checked; waitFor(() -> true) idles the main looper once and returns.
            Thread.sleep(100);
            waitFor(() -> true);
            // Neither count moved past one call per purchase, so the second callback of each pair
            // reached no native entry point.
            assertEquals(bought + 1, calls("APIBuyJNI"));
            assertEquals(failed + 2, calls("APIBuyFailJNI"));
        } finally {
            ReflectionHelpers.setStaticField(MGSdkPlatform.class, "instance", sdk);
        }
    }
}
