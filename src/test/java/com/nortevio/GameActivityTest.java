/*
 * Robolectric tests cover GameActivity: SDK setup through the lifecycle, the connectivity receiver
 * and its reports to native code, the audio permission and recording thread, and the intents
 * behind its links. They also cover the item and PayInfo lookup tables and the device, notch and
 * ad helpers. Native calls are observed with TestSupport's calls and last, which give a per-method
 * call count and the latest argument. waitFor(() -> true) lets queued work settle before an
 * assertion.
 */
package com.nortevio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static support.TestSupport.calls;
import static support.TestSupport.last;
import static support.TestSupport.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.mg.usercentersdk.MGSdkPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private long networkReceivers() {
        // Counts the receivers registered for CONNECTIVITY_ACTION; the tests expect exactly one
        // while the activity is resumed and none otherwise.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count();
    }

    @Test
    public void startRunsTheLifecycleInitsTheSdkAndMonitorsTheNetworkWhileResumed() {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        assertSame(controller.get(), MGSdkPlatform.getInstance().getActivity());
        assertEquals(1, networkReceivers());
        controller.pause();
        assertEquals(0, networkReceivers());
        controller.resume();
        assertEquals(1, networkReceivers());
        controller.pause().stop().destroy();
        assertEquals(0, networkReceivers());
    }

    private void network(NetworkInfo info) throws InterruptedException {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Lets the broadcast's handling run before the caller checks native calls.
        waitFor(() -> true);
    }

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void eachNewNetworkTypeReachesNativeCodeOnceAndNoneBeforeNativeInit() throws Exception {
        // Resetting the stored state to -1 makes this test's first report count as new, whatever
        // an earlier test left behind.
        ReflectionHelpers.setStaticField(GameActivity.class, "m_nNetState", -1);
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        // Set before setup, so NetworkState runs with an activity present but before native init,
        // and it must not reach native code.
        ReflectionHelpers.setStaticField(GameActivity.class, "m_myGameActivity", controller.get());
        int before = calls("APINetworkStateJNI");
        GameActivity.NetworkState(NetWorkMonitorManager.NETWORK_WIFI);
        assertEquals(before, calls("APINetworkStateJNI"));

        controller.setup();
        network(connected(ConnectivityManager.TYPE_WIFI));
        // Wi-Fi reports "1", mobile "2" and no network "0"; repeating Wi-Fi sends nothing, which
        // leaves three reports in all.
        assertEquals("1", last("APINetworkStateJNI"));
        network(connected(ConnectivityManager.TYPE_WIFI));
        assertEquals(before + 1, calls("APINetworkStateJNI"));
        network(connected(ConnectivityManager.TYPE_MOBILE));
        assertEquals("2", last("APINetworkStateJNI"));
        network(null);
        assertEquals("0", last("APINetworkStateJNI"));
        assertEquals(before + 3, calls("APINetworkStateJNI"));
    }

    private static void settle() throws InterruptedException {
        // Polls every 100 ms until the count stops changing, which shows that the recording thread
        // has stopped delivering.
        int count;
        do {
            count = calls("APIInputAudioJNI");
            Thread.sleep(100);
        } while (count != calls("APIInputAudioJNI"));
    }

    @Test
    public void audioAsksForThePermissionThenRecordsUntilClosed() throws Exception {
        // The microphone delivers a buffer every 10 ms, as a device paces its reads.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Every read fills the requested size.
                return sizeInBytes;
            }
        });
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // The first check returns false and requests RECORD_AUDIO.
        assertFalse(game.checkAudioPremission());
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(game).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(game.checkAudioPremission());

        for (int round = 0; round < 2; round++) {
            int before = calls("APIInputAudioJNI");
            assertTrue(game.toOpenAudio());
            // A second open while recording is running returns false.
            assertFalse(game.toOpenAudio());
            waitFor(() -> calls("APIInputAudioJNI") > before + 2);
            assertEquals("4800", last("APIInputAudioJNI"));
            // Round one stops recording with toCloseAudio and round two with pause; either way the
            // next round's open succeeds.
            if (round == 0)
                game.toCloseAudio();
            else
                controller.pause();
            settle();
        }
        ShadowAudioRecord.clearSource();
    }

    private static Intent next(GameActivity game) {
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirPages() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.goPrivacy();
        assertEquals("https://legal.example/privacy", next(game).getDataString());
        game.goAgreement();
        assertEquals("https://legal.example/terms", next(game).getDataString());
        game.getMoreGame(0);
        assertEquals("https://app.adjust.com/TRACKER_TOKEN", next(game).getDataString());
        game.getMoreGame(1);
        // Index 1 opens an intent with an empty data string.
        assertEquals("", next(game).getDataString());
        game.goStoreComment();
        assertEquals("https://downloads.example/game/latest.apk", next(game).getDataString());
        game.autoUpdate();
        Intent market = next(game);
        // autoUpdate opens the market page with ACTION_VIEW.
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=eightball.pool.live.billiards.mg", market.getDataString());

        game.contactus();
        Intent mail = next(game);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // The subject starts with the game name, then the version, model and Android release,
        // separated by commas.
        assertTrue(subject, subject.startsWith("8 ball live feedback(1.00.02," + Build.MODEL + ",Android OS " + Build.VERSION.RELEASE + ","));
    }

    @Test
    public void itemTablesAreInversesAndPayInfoLooksUp() {
        int known = 0;
        // Checks the 144 ids from 20001 to 20144: 139 have a SKU that maps back to the same id,
        // and only 20119 and 20129 are subscriptions.
        for (int id = 20001; id <= 20144; id++) {
            String sku = GameActivity.GetItemSku(id);
            if (!sku.isEmpty()) {
                known++;
                assertEquals(sku, id, GameActivity.GetItemId(sku));
            }
            assertEquals(id == 20119 || id == 20129, GameActivity.IsSubscription(id));
        }
        assertEquals(139, known);
        assertEquals("", GameActivity.GetItemSku(20065));
        assertEquals(0, GameActivity.GetItemId("eight.ball.live.unknown"));

        // The name found for 20017 maps back to 20014, so the reverse lookup returns 20014 for
        // that shared name.
        assertEquals("A8B3B883C6064A3", PayInfo.getProductNameById(20017));
        assertNull(PayInfo.getProductNameById(20001));
        assertEquals(Integer.valueOf(20014), PayInfo.getProductIdByName("A8B3B883C6064A3"));
        assertNull(PayInfo.getProductIdByName("unknown"));
        int count = PayInfo.getProductCount();
        // The count is one less than the enum's size; indexes 0 to count-1 return entries, while
        // count and -1 return null.
        assertEquals(PayInfo.values().length - 1, count);
        assertEquals(PayInfo.PAY_INFO1, PayInfo.getPayInfoByIndex(0));
        assertNotNull(PayInfo.getPayInfoByIndex(count - 1));
        assertNull(PayInfo.getPayInfoByIndex(count));
        assertNull(PayInfo.getPayInfoByIndex(-1));
    }

    @Test
    public void deviceVersionNotchAndAdCalls() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertFalse(game.isInstallFB());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Once that package is installed, isInstallFB returns true.
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertTrue(game.isInstallFB());
        assertEquals("1.00.02", game.getVersionName(game));

        ShadowBuild.setModel("Pixel 'Pro\" 0123456789012345678901234567890123");
        // Quotes are dropped and the name is cut to 32 characters: "Pixel Pro " is 10 characters
        // plus the first 22 digits. A model with a newline falls back to "未知设备".
        assertEquals("Pixel Pro 0123456789012345678901", game.getDeviceName());
        ShadowBuild.setModel("Pixel\nPro");
        assertEquals("未知设备", game.getDeviceName());

        game.setNotchWidth(42);
        assertEquals("42", last("APISetNotchWidthJNI"));

        // The loads return true while nothing can be shown yet, and an AdmobSDK log line records
        // the interstitial time check.
        assertTrue(game.loadAd());
        assertFalse(game.canShowAD());
        assertTrue(game.loadVideo());
        assertFalse(game.canPlayVideo());
        assertTrue(ShadowLog.getLogsForTag("AdmobSDK").stream()
                .anyMatch(log -> log.msg.equals("loadADInterstitialStatic time < 30")));
    }
}
