/*
 * Runs the game's native engine inside an Android activity and connects it to login, payment, ads,
 * microphone capture, network monitoring and a user-center SDK. onCreate stores the instance in a
 * static field, builds the ad, login and pay helpers, starts the SDK and registers the network
 * monitor. Most lifecycle overrides then pass the callback on to the SDK and the ad helper, and
 * they register or unregister the monitor. The public methods hand work to those helpers or open
 * URLs, while the native declarations at the end carry results such as purchases, network type and
 * notch width back into native code. Two static switch tables translate store SKU strings to
 * numeric item ids and back, so the two must be edited together.
 */
package com.nortevio;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.listener.MGInitListener;
import com.xqsoft.xqgelib.XQGEActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Members used here but not declared in this class are inherited: openUrl, terminateProcess,
 * getNDKIsInit, LOGI, sendEmail, m_myActivity, SetHideOSBar and the device-info getters.
 * getDeviceName and setNotchWidth override versions from the superclass.
 */
public class GameActivity extends XQGEActivity {
    private static final String TAG = "xqge_live";
	/**
	 * Compile-time constant passed to both the login and pay helpers during init, so changing it
	 * needs a rebuild rather than a runtime switch.
	 */
	public static final boolean GAME_DEBUG=false;

	/**
	 * Fixed channel tag that getChannel returns unchanged.
	 */
	private final String m_sChannel = "android_mg";
	/**
	 * Shared static handle to the most recently created activity. onCreate sets it before any
	 * helper is built, and getContext, NetworkState and the helper init calls read it. It stays
	 * null until the first onCreate, and onDestroy does not clear it.
	 */
	private static GameActivity m_myGameActivity = null;
	/**
	 * Last network type actually handed to native code. Because it starts at -1, the first
	 * reported type is forwarded unless that type is itself -1.
	 */
	private static int m_nNetState = -1;

	static {
		// Runs once when the class is initialised, before onCreate, so every native method below
		// can resolve against the library. If the library cannot be loaded, UnsatisfiedLinkError
		// is thrown and the activity never starts.
		System.loadLibrary("game");
	}

	/**
	 * Returns the static instance rather than a fresh context, so callers get null before the
	 * first onCreate.
	 */
	public static Context getContext() {
		return m_myGameActivity;
	}

	/**
	 * Created lazily by toOpenAudio and set back to null by toCloseAudio, so each open after a
	 * close builds and inits a new instance.
	 */
	private AudioRecordThread m_audio = null;
	/**
	 * True between a successful toOpenAudio and the next toCloseAudio. It guards both methods so
	 * that repeated calls do nothing.
	 */
	private boolean m_bOpenAudio = false;
	/**
	 * Built in InitAndroidConfigInfo during onCreate. onResume, onPause, onDestroy and the ad and
	 * video methods all dereference it, so they rely on onCreate having run first.
	 */
	private AdmobAndroid m_adSDK = null;

	private String m_UpdateUrl = "https://downloads.example/game/latest.apk";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before InitAndroidConfigInfo and InitThirdSDK, because those pass
		// m_myGameActivity to each helper's init. Moving this assignment later would hand them
		// null, or the previous activity after a recreation.
		m_myGameActivity = this;
		SetHideOSBar();
		Log.d(TAG, "onCreate: ");
		InitAndroidConfigInfo();
		InitThirdSDK();
		// Registers the network monitor once here and again in every onResume. The two unregister
		// calls are in onPause and onDestroy.
		NetWorkMonitorManager.getInstance().register(m_myGameActivity);
	}

	/**
	 * Builds the ad, login and pay helpers and passes each one the current activity. The login and
	 * pay helpers also receive the debug flag. Any later call into these helpers relies on this
	 * having run.
	 */
	private void InitAndroidConfigInfo(){
		m_adSDK = new AdmobAndroid();
		m_adSDK.init(m_myGameActivity);
		m_loginAndroid = new LoginAndroid();
		m_loginAndroid.init(m_myGameActivity, GAME_DEBUG);
		m_payAndroid = new PayAndroid();
		m_payAndroid.init(m_myGameActivity, GAME_DEBUG);
	}

	public void InitThirdSDK(){
		// Both callbacks only log. A failed init is therefore visible only in the log, with no
		// retry and no flag that the rest of the class can check.
		MGSdkPlatform.getInstance().init(m_myGameActivity, new MGInitListener() {
			@Override
			public void onSuccess(String s) {
				Log.d(TAG, "InitThirdSDK MGSdkPlatform onSuccess s = "+s);
			}

			@Override
			public void onFailed(String s) {
				Log.e(TAG, "InitThirdSDK MGSdkPlatform onFailed s = "+s);
            }
		});
	}

    /**
     * Only logs; the activity itself keeps no subscription state to change.
     */
    public void cancelSubscrible() {
    	Log.i(TAG, "cancelSubscrible: ");
	}

	public void gotoFacebookPage() {
        Log.i(TAG, "gotoFacebookPage: ");
	}

    /**
     * Posts to the UI thread, so it can be called from any thread. The Toast uses the application
     * context and is centred on screen.
     */
    private void showPopupMessage(final String sMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), sMsg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

	@Override
	public void onStart() {
		super.onStart();
		// Each of these lifecycle overrides calls super first and then the SDK's method of the
		// same name, so the SDK sees the event after the base activity has handled it.
		MGSdkPlatform.getInstance().onStart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		MGSdkPlatform.getInstance().onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
		MGSdkPlatform.getInstance().onStop();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the same request and result codes on to the SDK after super, so results from
		// activities started by the SDK reach it.
		MGSdkPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus){
    	super.onWindowFocusChanged(isFocus);
		// Only logs the focus change; nothing is passed on to the SDK or the native side.
		LOGI("onWindowFocusChanged onResume:"+isFocus);
    }

	@Override
	public void onResume() {
        Log.i(TAG, "onResume: ");
		// Registers again before super.onResume, which pairs with the unregister in onPause on
		// each resume and pause cycle.
		NetWorkMonitorManager.getInstance().register(m_myGameActivity);
		super.onResume();
		// Uses m_adSDK without a null check, which relies on onCreate having built it.
		m_adSDK.onResume();
		MGSdkPlatform.getInstance().onResume();
	}

	@Override
	public void onPause() {
   		Log.i(TAG, "onPause: ");
		// Microphone capture is stopped before super.onPause, so it does not keep running while
		// the activity is in the background.
		toCloseAudio();
		// Unregisters the network monitor on every pause, so network changes are not reported
		// while the activity is paused.
		NetWorkMonitorManager.getInstance().unregister(m_myGameActivity);
    	super.onPause();
		m_adSDK.onPause();
		MGSdkPlatform.getInstance().onPause();
	}
    
    @Override
    public void onDestroy() {
   		Log.d(TAG, "onDestroy: ");
		// Unregisters again, covering an activity that is destroyed without the usual pause.
		NetWorkMonitorManager.getInstance().unregister(m_myGameActivity);
    	super.onDestroy();
		m_adSDK.onDestroy();
		MGSdkPlatform.getInstance().onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "Memory Trim Level: " + level);
        // Standard trim levels run RUNNING_MODERATE 5, UI_HIDDEN 20, MODERATE 60. So 80 or 60 logs
        // the first message, 40 or 20 reach the empty UI_HIDDEN branch, 15, 10 or 5 log the second
        // message, and nothing is actually freed on any branch.
        if (level >= TRIM_MEMORY_MODERATE) {
        	Log.i(TAG, "Memory onLowMemory(0.25f);");
        } else if (level >= TRIM_MEMORY_UI_HIDDEN) {
        } else if (level >= TRIM_MEMORY_RUNNING_MODERATE) {
        	Log.i(TAG, "Memory onLowMemory(0.25f);");
        }
	}
	
	public void quitGame() {
    	try {
			// Any exception from the base class's process termination is printed, and the method
			// then returns normally.
			terminateProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
	public void getMoreGame(int nGameIndex) {
		String sGame = "";
		// Only index 0 has a URL. Any other index leaves sGame as the empty string, which is still
		// passed to openUrl.
		switch(nGameIndex) {
		case 0:
			sGame = "https://app.adjust.com/TRACKER_TOKEN";
			break;
		default:
		}
		openUrl(sGame);
	}
	
	public boolean toOpenAudio() {
		Log.i("myaudio", "toOpenAudio");
		// A second open while capture is running returns false without touching the existing
		// instance.
		if (m_bOpenAudio)
			return false;
		
		if (m_audio == null) {
			m_audio = new AudioRecordThread();
			m_audio.init(m_myGameActivity);
		}
		// start is called on every successful open. Because toCloseAudio drops the instance, each
		// open after a close starts a freshly built one.
		m_audio.start();
		m_bOpenAudio = true;
		return true;
	}
	
	public void toCloseAudio() {
		Log.i("myaudio", "toCloseAudio");
		// When capture was never opened, the method returns early and m_audio is left as it is.
		if (!m_bOpenAudio) {
			return;
		}
		if (m_audio != null) {
			try {
				// interrupt is wrapped so that an exception from stopping capture cannot escape
				// into onPause, which calls this method.
				m_audio.interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_bOpenAudio = false;
		}
		// Dropping the reference makes the next toOpenAudio build and init a new instance instead
		// of restarting this one.
		m_audio = null;
	}
	
	public boolean checkAudioPremission() {
		Log.i("myaudio", "checkAudioPremission");
		// Returns true only when RECORD_AUDIO is already granted. Otherwise it fires the system
		// permission dialog and returns false at once, so the caller has to check again after the
		// user answers.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// Request code 1 must match case 1 in onRequestPermissionsResult, or the result will
			// not be recognised there.
			int nRequestPermission = 1;
			ActivityCompat.requestPermissions(this,
										    	new String[]{Manifest.permission.RECORD_AUDIO},
										    	nRequestPermission);
			Log.i("myaudio", "申请权限");
			return false;
		} else {
			return true;
		}
    }
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		//requestCode同申请
        switch (requestCode) {
            case 1: {
            	Log.i("myaudio", "录音权限回调:"+grantResults);
                // An empty grantResults array happens when the request is cancelled. The length
                // check stops index 0 from being read in that case.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	// A grant only logs here; audio is opened by a later toOpenAudio call, not
                	// from this callback.
                	Log.i("myaudio", "录音权限回调:toOpenAudio");
                }
            	break;
        	}
        }
        // super is called after the switch, so the base activity still sees every permission
        // result, including code 1.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);	
    }
    
    //***************以下实现各个平台SDK逻辑********************
	
	private LoginAndroid m_loginAndroid;
	private PayAndroid m_payAndroid;
	/**
	 * Static, so the id survives activity recreation and can be read without an instance. It
	 * defaults to 0 until setBuyIAPUserId runs.
	 */
	static public int m_UserId;
    
	public static int GetItemId(String sItemSKU) {
		// 应根据sItemSKU内容返回对应不同的itemId
		int nItemId = 0;
		// A string switch matches with equals, so an unknown SKU falls through every case and
		// returns 0. A null SKU throws NullPointerException. Adding a case label that already
		// exists is a compile error.
		switch (sItemSKU) {
			case "eight.ball.live.coins.10000":
				nItemId = 20001;
				break;
			case "eight.ball.live.coins.32000":
				nItemId = 20002;
				break;
			case "eight.ball.live.coins.110000":
				nItemId = 20003;
				break;
			case "eight.ball.live.coins.168000":
				nItemId = 20004;
				break;
			case "eight.ball.live.coins.450000":
				nItemId = 20005;
				break;
			case "eight.ball.live.coins.880000":
				nItemId = 20006;
				break;
			case "eight.ball.live.cash.10":
				nItemId = 20007;
				break;
			case "eight.ball.live.cash.31":
				nItemId = 20008;
				break;
			case "eight.ball.live.cash.55":
				nItemId = 20009;
				break;
			case "eight.ball.live.cash.112":
				nItemId = 20010;
				break;
			case "eight.ball.live.cash.380":
				nItemId = 20011;
				break;
			case "eight.ball.live.cash.900":
				nItemId = 20012;
				break;
			case "eight.ball.live.first.coins.30000":
				nItemId = 20013;
				break;
			case "eight.ball.live.spin":
				nItemId = 20014;
				break;
			case "eight.ball.live.test.10":
				nItemId = 20015;
				break;
			case "eight.ball.live.test.20":
				nItemId = 20016;
				break;

			case "eight.ball.live.deal.10000":
				nItemId = 20017;
				break;
			case "eight.ball.live.deal.84000":
				nItemId = 20018;
				break;
			case "eight.ball.live.deal.cue":
				nItemId = 20019;
				break;
			case "eight.ball.live.rare.5":
				nItemId = 20020;
				break;
			case "eight.ball.live.epic.5":
				nItemId = 20021;
				break;
			case "eight.ball.live.legendary.5":
				nItemId = 20022;
				break;
			case "eight.ball.live.deal.64000":
				nItemId = 20023;
				break;
			case "eight.ball.live.deal.110":
				nItemId = 20024;
				break;
			case "eight.ball.live.deal.cue.2":
				nItemId = 20025;
				break;
			case "eight.ball.live.deal.cue.3":
				nItemId = 20026;
				break;
			case "eight.ball.live.deal.cue.4":
				nItemId = 20027;
				break;
			case "eight.ball.live.hallowma.coins.15000":
				nItemId = 20028;
				break;
			case "eight.ball.live.hallowma.coins.102000":
				nItemId = 20029;
				break;
			case "eight.ball.live.hallowma.coins.260000":
				nItemId = 20030;
				break;
			case "eight.ball.live.hallowma.cash.12":
				nItemId = 20031;
				break;
			case "eight.ball.live.hallowma.cash.65":
				nItemId = 20032;
				break;
			case "eight.ball.live.hallowma.cash.137":
				nItemId = 20033;
				break;
			case "eight.ball.live.no.ads":
				nItemId = 20034;
				break;
			case "eight.ball.live.coins.126000":
				nItemId = 20035;
				break;
			case "eight.ball.live.coins.385000":
				nItemId = 20036;
				break;
			case "eight.ball.live.coins.1480000":
				nItemId = 20037;
				break;
			case "eight.ball.live.coins.3520000":
				nItemId = 20038;
				break;
			case "eight.ball.live.coins.12000":
				nItemId = 20039;
				break;
			case "eight.ball.live.coins.31000":
				nItemId = 20040;
				break;
			case "eight.ball.live.coins.68000":
				nItemId = 20041;
				break;
			case "eight.ball.live.coins.150000":
				nItemId = 20042;
				break;
			case "eight.ball.live.coins.540000":
				nItemId = 20043;
				break;
			case "eight.ball.live.coins.1200000":
				nItemId = 20044;
				break;
			case "eight.ball.live.cash.11":
				nItemId = 20045;
				break;
			case "eight.ball.live.cash.30":
				nItemId = 20046;
				break;
			case "eight.ball.live.cash.65":
				nItemId = 20047;
				break;
			case "eight.ball.live.cash.140":
				nItemId = 20048;
				break;
			case "eight.ball.live.cash.400":
				nItemId = 20049;
				break;
			case "eight.ball.live.cash.1000":
				nItemId = 20050;
				break;
			case "eight.ball.live.daily.deal.cash.40":
				nItemId = 20051;
				break;
			case "eight.ball.live.daily.deal.cash.165":
				nItemId = 20052;
				break;
			case "eight.ball.live.christmas.cue.5":
				nItemId = 20053;
				break;
			case "eight.ball.live.christmas.cue.6":
				nItemId = 20054;
				break;

			case "eight.ball.live.christmas.cue.7":
				nItemId = 20055;
				break;
			case "eight.ball.live.first.coins.50000":
				nItemId = 20056;
				break;
			case "eight.ball.live.deal.cue.8":
				nItemId = 20057;
				break;
			case "eight.ball.live.deal.cue.9":
				nItemId = 20058;
				break;
			case "eight.ball.live.deal.great.value":
				nItemId = 20059;
				break;
			case "eight.ball.live.deal.cue.10":
				nItemId = 20060;
				break;
			case "eight.ball.live.new.epic.5":
				nItemId = 20061;
				break;
			case "eight.ball.live.new.legendary.5":
				nItemId = 20062;
				break;
			case "eight.ball.live.perfect.shot":
				nItemId = 20063;
				break;
			case "eight.ball.live.deal.cue.11":
				nItemId = 20064;
				break;

			// Ids 20065 to 20068 have no SKU in this table, and the reverse table has no entry for
			// them either.
			case "eight.ball.live.hallowma.cue.12":
				nItemId = 20069;
				break;
			case "eight.ball.live.super.spin":
				nItemId = 20070;
				break;
			case "eight.ball.live.christmas.cue.13":
				nItemId = 20071;
				break;
			case "eight.ball.live.coins.099":
				nItemId = 20072;
				break;
			case "eight.ball.live.cash.099":
				nItemId = 20073;
				break;
			case "eight.ball.live.deal.new.cue.4":
				nItemId = 20074;
				break;
			case "eight.ball.live.value.coins.deal.099":
				nItemId = 20075;
				break;
			case "eight.ball.live.value.coins.deal.199":
				nItemId = 20076;
				break;
			case "eight.ball.live.value.coins.deal.299":
				nItemId = 20077;
				break;
			case "eight.ball.live.value.coins.deal.499":
				nItemId = 20078;
				break;
			case "eight.ball.live.value.coins.deal.999":
				nItemId = 20079;
				break;
			case "eight.ball.live.value.coins.deal.1999":
				nItemId = 20080;
				break;
			case "eight.ball.live.value.coins.deal.4999":
				nItemId = 20081;
				break;
			case "eight.ball.live.value.coins.deal.9999":
				nItemId = 20082;
				break;
			case "eight.ball.live.value.coins.deal.second.9999":
				nItemId = 20083;
				break;
			case "eight.ball.live.value.cash.deal.099":
				nItemId = 20084;
				break;
			case "eight.ball.live.value.cash.deal.199":
				nItemId = 20085;
				break;
			case "eight.ball.live.value.cash.deal.299":
				nItemId = 20086;
				break;
			case "eight.ball.live.value.cash.deal.499":
				nItemId = 20087;
				break;
			case "eight.ball.live.value.cash.deal.999":
				nItemId = 20088;
				break;
			case "eight.ball.live.value.cash.deal.1999":
				nItemId = 20089;
				break;
			case "eight.ball.live.value.cash.deal.4999":
				nItemId = 20090;
				break;
			case "eight.ball.live.value.cash.deal.9999":
				nItemId = 20091;
				break;
			case "eight.ball.live.value.cash.deal.second.9999":
				nItemId = 20092;
				break;

			case "eight.ball.live.master.deal.099":
				nItemId = 20093;
				break;
			case "eight.ball.live.master.deal.299":
				nItemId = 20094;
				break;
			case "eight.ball.live.master.deal.499":
				nItemId = 20095;
				break;
			case "eight.ball.live.master.deal.999":
				nItemId = 20096;
				break;
			case "eight.ball.live.master.deal.1999":
				nItemId = 20097;
				break;
			case "eight.ball.live.master.deal.4999":
				nItemId = 20098;
				break;
			case "eight.ball.live.master.deal.9999":
				nItemId = 20099;
				break;
			case "eight.ball.live.master.deal.second.9999":
				nItemId = 20100;
				break;
			case "eight.ball.live.box.deal.rare.10":
				nItemId = 20101;
				break;
			case "eight.ball.live.box.deal.epic.10":
				nItemId = 20102;
				break;
			case "eight.ball.live.box.deal.legendary.10":
				nItemId = 20103;
				break;
			case "eight.ball.live.golden.spin.10":
				nItemId = 20104;
				break;
			case "eight.ball.live.coins.triple.099":
				nItemId = 20105;
				break;
			case "eight.ball.live.cash.triple.099":
				nItemId = 20106;
				break;
			case "eight.ball.live.coins.dialog.pack1.499":
				nItemId = 20107;
				break;
			case "eight.ball.live.coins.dialog.pack2.499":
				nItemId = 20108;
				break;
			case "eight.ball.live.coins.dialog.pack3.499":
				nItemId = 20109;
				break;
			case "eight.ball.live.cash.dialog.pack1.999":
				nItemId = 20110;
				break;
			case "eight.ball.live.cash.dialog.pack2.999":
				nItemId = 20111;
				break;

			case "eight.ball.live.cash.dialog.pack3.999":
				nItemId = 20112;
				break;
			case "eight.ball.live.deal.great.value.499":
				nItemId = 20113;
				break;
			case "eight.ball.live.deal.great.value.999":
				nItemId = 20114;
				break;
			case "eight.ball.live.deal.advanced.coins.1999":
				nItemId = 20115;
				break;
			case "eight.ball.live.deal.advanced.coins.4999":
				nItemId = 20116;
				break;
			case "eight.ball.live.deal.advanced.cash.1999":
				nItemId = 20117;
				break;
			case "eight.ball.live.deal.advanced.cash.4999":
				nItemId = 20118;
				break;
			case "eight.ball.live.deal.vip.plus.499":
				nItemId = 20119;
				break;
			case "eight.ball.live.deal.monthly.card.499":
				nItemId = 20120;
				break;
			case "eight.ball.live.deal.golden.monthly.card.999":
				nItemId = 20121;
				break;
			// Id 20122 is skipped. GetItemSku also has no entry for it, so it maps to the empty
			// string.
			case "eight.ball.live.deal.olantern.cue.1299":
				nItemId = 20123;
				break;
			case "eight.ball.live.deal.aries.cue.1999":
				nItemId = 20124;
				break;
			case "eight.ball.live.deal.taurus.cue.1999":
				nItemId = 20125;
				break;
			case "eight.ball.live.deal.gemini.cue.1999":
				nItemId = 20126;
				break;
			case "eight.ball.live.deal.libra.cue.1999":
				nItemId = 20127;
				break;
			case "eight.ball.live.deal.golden.spin.499":
				nItemId = 20128;
				break;
			case "eight.ball.live.deal.vip.plus2.499":
				nItemId = 20129;
				break;
			case "eight.ball.live.deal.slots.coins.099":
				nItemId = 20130;
				break;
			case "eight.ball.live.deal.slots.coins.599":
				nItemId = 20131;
				break;
			case "eight.ball.live.deal.slots.coins.1299":
				nItemId = 20132;
				break;
			case "eight.ball.live.coins.double.199":
				nItemId = 20133;
				break;
			case "eight.ball.live.coins.double.499":
				nItemId = 20134;
				break;
			case "eight.ball.live.coins.double.999":
				nItemId = 20135;
				break;
			case "eight.ball.live.coins.double.1999":
				nItemId = 20136;
				break;
			case "eight.ball.live.coins.double.4999":
				nItemId = 20137;
				break;
			case "eight.ball.live.coins.double.9999":
				nItemId = 20138;
				break;
			case "eight.ball.live.cash.double.199":
				nItemId = 20139;
				break;
			case "eight.ball.live.cash.double.499":
				nItemId = 20140;
				break;
			case "eight.ball.live.cash.double.999":
				nItemId = 20141;
				break;
			case "eight.ball.live.cash.double.1999":
				nItemId = 20142;
				break;
			case "eight.ball.live.cash.double.4999":
				nItemId = 20143;
				break;
			case "eight.ball.live.cash.double.9999":
				nItemId = 20144;
				break;
		}
		// 0 means no match, because every known id starts at 20001.
		return nItemId;
	}

    /**
     * Reverse of GetItemId. Each case here pairs with the same id there, so adding or renaming a
     * product means changing both tables. For example, 20119 maps to
     * eight.ball.live.deal.vip.plus.499, and GetItemId maps that string back to 20119.
     */
    public static String GetItemSku(int nItemId) {
    	// 应根据nItemId内容返回对应不同的itemSku
        String sItemSku = "";
		switch(nItemId) {
			case 20001:
				sItemSku = "eight.ball.live.coins.10000";
				break;
			case 20002:
				sItemSku = "eight.ball.live.coins.32000";
				break;
			case 20003:
				sItemSku = "eight.ball.live.coins.110000";
				break;
			case 20004:
				sItemSku = "eight.ball.live.coins.168000";
				break;
			case 20005:
				sItemSku = "eight.ball.live.coins.450000";
				break;
			case 20006:
				sItemSku = "eight.ball.live.coins.880000";
				break;
			case 20007:
				sItemSku = "eight.ball.live.cash.10";
				break;
			case 20008:
				sItemSku = "eight.ball.live.cash.31";
				break;
			case 20009:
				sItemSku = "eight.ball.live.cash.55";
				break;
			case 20010:
				sItemSku = "eight.ball.live.cash.112";
				break;
			case 20011:
				sItemSku = "eight.ball.live.cash.380";
				break;
			case 20012:
				sItemSku = "eight.ball.live.cash.900";
				break;
			case 20013:
				sItemSku = "eight.ball.live.first.coins.30000";
				break;
			case 20014:
				sItemSku = "eight.ball.live.spin";
				break;
			case 20015:
				sItemSku = "eight.ball.live.test.10";
				break;
			case 20016:
				sItemSku = "eight.ball.live.test.20";
				break;
			case 20017:
				sItemSku = "eight.ball.live.deal.10000";
				break;
			case 20018:
				sItemSku = "eight.ball.live.deal.84000";
				break;
			case 20019:
				sItemSku = "eight.ball.live.deal.cue";
				break;
			case 20020:
				sItemSku = "eight.ball.live.rare.5";
				break;
			case 20021:
				sItemSku = "eight.ball.live.epic.5";
				break;
			case 20022:
				sItemSku = "eight.ball.live.legendary.5";
				break;
			case 20023:
				sItemSku = "eight.ball.live.deal.64000";
				break;
			case 20024:
				sItemSku = "eight.ball.live.deal.110";
				break;
			case 20025:
				sItemSku = "eight.ball.live.deal.cue.2";
				break;
			case 20026:
				sItemSku = "eight.ball.live.deal.cue.3";
				break;
			case 20027:
				sItemSku = "eight.ball.live.deal.cue.4";
				break;
			case 20028:
				sItemSku = "eight.ball.live.hallowma.coins.15000";
				break;
			case 20029:
				sItemSku = "eight.ball.live.hallowma.coins.102000";
				break;
			case 20030:
				sItemSku = "eight.ball.live.hallowma.coins.260000";
				break;
			case 20031:
				sItemSku = "eight.ball.live.hallowma.cash.12";
				break;
			case 20032:
				sItemSku = "eight.ball.live.hallowma.cash.65";
				break;
			case 20033:
				sItemSku = "eight.ball.live.hallowma.cash.137";
				break;
			case 20034:
				sItemSku = "eight.ball.live.no.ads";
				break;
			case 20035:
				sItemSku = "eight.ball.live.coins.126000";
				break;
			case 20036:
				sItemSku = "eight.ball.live.coins.385000";
				break;
			case 20037:
				sItemSku = "eight.ball.live.coins.1480000";
				break;
			case 20038:
				sItemSku = "eight.ball.live.coins.3520000";
				break;
			case 20039:
				sItemSku = "eight.ball.live.coins.12000";
				break;
			case 20040:
				sItemSku = "eight.ball.live.coins.31000";
				break;
			case 20041:
				sItemSku = "eight.ball.live.coins.68000";
				break;
			case 20042:
				sItemSku = "eight.ball.live.coins.150000";
				break;
			case 20043:
				sItemSku = "eight.ball.live.coins.540000";
				break;
			case 20044:
				sItemSku = "eight.ball.live.coins.1200000";
				break;
			case 20045:
				sItemSku = "eight.ball.live.cash.11";
				break;
			case 20046:
				sItemSku = "eight.ball.live.cash.30";
				break;
			case 20047:
				sItemSku = "eight.ball.live.cash.65";
				break;
			case 20048:
				sItemSku = "eight.ball.live.cash.140";
				break;
			case 20049:
				sItemSku = "eight.ball.live.cash.400";
				break;
			case 20050:
				sItemSku = "eight.ball.live.cash.1000";
				break;
			case 20051:
				sItemSku = "eight.ball.live.daily.deal.cash.40";
				break;
			case 20052:
				sItemSku = "eight.ball.live.daily.deal.cash.165";
				break;
			case 20053:
				sItemSku = "eight.ball.live.christmas.cue.5";
				break;
			case 20054:
				sItemSku = "eight.ball.live.christmas.cue.6";
				break;
			case 20055:
				sItemSku = "eight.ball.live.christmas.cue.7";
				break;
			case 20056:
				sItemSku = "eight.ball.live.first.coins.50000";
				break;
			case 20057:
				sItemSku = "eight.ball.live.deal.cue.8";
				break;
			case 20058:
				sItemSku = "eight.ball.live.deal.cue.9";
				break;
			case 20059:
				sItemSku = "eight.ball.live.deal.great.value";
				break;
			case 20060:
				sItemSku = "eight.ball.live.deal.cue.10";
				break;
			case 20061:
				sItemSku = "eight.ball.live.new.epic.5";
				break;
			case 20062:
				sItemSku = "eight.ball.live.new.legendary.5";
				break;
			case 20063:
				sItemSku = "eight.ball.live.perfect.shot";
				break;
			case 20064:
				sItemSku = "eight.ball.live.deal.cue.11";
				break;
			case 20069:
				sItemSku = "eight.ball.live.hallowma.cue.12";
				break;
			case 20070:
				sItemSku = "eight.ball.live.super.spin";
				break;
			case 20071:
				sItemSku = "eight.ball.live.christmas.cue.13";
				break;
			case 20072:
				sItemSku = "eight.ball.live.coins.099";
				break;
			case 20073:
				sItemSku = "eight.ball.live.cash.099";
				break;
			case 20074:
				sItemSku = "eight.ball.live.deal.new.cue.4";
				break;
			case 20075:
				sItemSku = "eight.ball.live.value.coins.deal.099";
				break;
			case 20076:
				sItemSku = "eight.ball.live.value.coins.deal.199";
				break;
			case 20077:
				sItemSku = "eight.ball.live.value.coins.deal.299";
				break;
			case 20078:
				sItemSku = "eight.ball.live.value.coins.deal.499";
				break;
			case 20079:
				sItemSku = "eight.ball.live.value.coins.deal.999";
				break;
			case 20080:
				sItemSku = "eight.ball.live.value.coins.deal.1999";
				break;
			case 20081:
				sItemSku = "eight.ball.live.value.coins.deal.4999";
				break;
			case 20082:
				sItemSku = "eight.ball.live.value.coins.deal.9999";
				break;
			case 20083:
				sItemSku = "eight.ball.live.value.coins.deal.second.9999";
				break;
			case 20084:
				sItemSku = "eight.ball.live.value.cash.deal.099";
				break;
			case 20085:
				sItemSku = "eight.ball.live.value.cash.deal.199";
				break;
			case 20086:
				sItemSku = "eight.ball.live.value.cash.deal.299";
				break;
			case 20087:
				sItemSku = "eight.ball.live.value.cash.deal.499";
				break;
			case 20088:
				sItemSku = "eight.ball.live.value.cash.deal.999";
				break;
			case 20089:
				sItemSku = "eight.ball.live.value.cash.deal.1999";
				break;
			case 20090:
				sItemSku = "eight.ball.live.value.cash.deal.4999";
				break;
			case 20091:
				sItemSku = "eight.ball.live.value.cash.deal.9999";
				break;
			case 20092:
				sItemSku = "eight.ball.live.value.cash.deal.second.9999";
				break;
			case 20093:
				sItemSku = "eight.ball.live.master.deal.099";
				break;
			case 20094:
				sItemSku = "eight.ball.live.master.deal.299";
				break;
			case 20095:
				sItemSku = "eight.ball.live.master.deal.499";
				break;
			case 20096:
				sItemSku = "eight.ball.live.master.deal.999";
				break;
			case 20097:
				sItemSku = "eight.ball.live.master.deal.1999";
				break;
			case 20098:
				sItemSku = "eight.ball.live.master.deal.4999";
				break;
			case 20099:
				sItemSku = "eight.ball.live.master.deal.9999";
				break;
			case 20100:
				sItemSku = "eight.ball.live.master.deal.second.9999";
				break;
			case 20101:
				sItemSku = "eight.ball.live.box.deal.rare.10";
				break;
			case 20102:
				sItemSku = "eight.ball.live.box.deal.epic.10";
				break;
			case 20103:
				sItemSku = "eight.ball.live.box.deal.legendary.10";
				break;
			case 20104:
				sItemSku = "eight.ball.live.golden.spin.10";
				break;
			case 20105:
				sItemSku = "eight.ball.live.coins.triple.099";
				break;
			case 20106:
				sItemSku = "eight.ball.live.cash.triple.099";
				break;
			case 20107:
				sItemSku = "eight.ball.live.coins.dialog.pack1.499";
				break;
			case 20108:
				sItemSku = "eight.ball.live.coins.dialog.pack2.499";
				break;
			case 20109:
				sItemSku = "eight.ball.live.coins.dialog.pack3.499";
				break;
			case 20110:
				sItemSku = "eight.ball.live.cash.dialog.pack1.999";
				break;
			case 20111:
				sItemSku = "eight.ball.live.cash.dialog.pack2.999";
				break;
			case 20112:
				sItemSku = "eight.ball.live.cash.dialog.pack3.999";
				break;
			case 20113:
				sItemSku = "eight.ball.live.deal.great.value.499";
				break;
			case 20114:
				sItemSku = "eight.ball.live.deal.great.value.999";
				break;
			case 20115:
				sItemSku = "eight.ball.live.deal.advanced.coins.1999";
				break;
			case 20116:
				sItemSku = "eight.ball.live.deal.advanced.coins.4999";
				break;
			case 20117:
				sItemSku = "eight.ball.live.deal.advanced.cash.1999";
				break;
			case 20118:
				sItemSku = "eight.ball.live.deal.advanced.cash.4999";
				break;
			case 20119:
				sItemSku = "eight.ball.live.deal.vip.plus.499";
				break;
			case 20120:
				sItemSku = "eight.ball.live.deal.monthly.card.499";
				break;
			case 20121:
				sItemSku = "eight.ball.live.deal.golden.monthly.card.999";
				break;
			case 20123:
				sItemSku = "eight.ball.live.deal.olantern.cue.1299";
				break;
			case 20124:
				sItemSku = "eight.ball.live.deal.aries.cue.1999";
				break;
			case 20125:
				sItemSku = "eight.ball.live.deal.taurus.cue.1999";
				break;
			case 20126:
				sItemSku = "eight.ball.live.deal.gemini.cue.1999";
				break;
			case 20127:
				sItemSku = "eight.ball.live.deal.libra.cue.1999";
				break;
			case 20128:
				sItemSku = "eight.ball.live.deal.golden.spin.499";
				break;
			case 20129:
				sItemSku = "eight.ball.live.deal.vip.plus2.499";
				break;
			case 20130:
				sItemSku = "eight.ball.live.deal.slots.coins.099";
				break;
			case 20131:
				sItemSku = "eight.ball.live.deal.slots.coins.599";
				break;
			case 20132:
				sItemSku = "eight.ball.live.deal.slots.coins.1299";
				break;
			case 20133:
				sItemSku = "eight.ball.live.coins.double.199";
				break;
			case 20134:
				sItemSku = "eight.ball.live.coins.double.499";
				break;
			case 20135:
				sItemSku = "eight.ball.live.coins.double.999";
				break;
			case 20136:
				sItemSku = "eight.ball.live.coins.double.1999";
				break;
			case 20137:
				sItemSku = "eight.ball.live.coins.double.4999";
				break;
			case 20138:
				sItemSku = "eight.ball.live.coins.double.9999";
				break;
			case 20139:
				sItemSku = "eight.ball.live.cash.double.199";
				break;
			case 20140:
				sItemSku = "eight.ball.live.cash.double.499";
				break;
			case 20141:
				sItemSku = "eight.ball.live.cash.double.999";
				break;
			case 20142:
				sItemSku = "eight.ball.live.cash.double.1999";
				break;
			case 20143:
				sItemSku = "eight.ball.live.cash.double.4999";
				break;
			case 20144:
				sItemSku = "eight.ball.live.cash.double.9999";
				break;
		}
		// Ids with no case, such as 0 or 20122, come back as the empty string, never null.
		return sItemSku;
    }
    
    /**
     * Only 20119 and 20129 are subscriptions; they map to the two vip plus SKUs. Every other id,
     * including unknown ones, returns false.
     */
    public static boolean IsSubscription(int nItemId) {
    	//return true 则为subs表示是按月订阅的，itemid为不限时间的，详细请了解googlePlay支付
    	return (nItemId==20119||nItemId==20129);
    }

	/**
	 * The value is stored in the static m_UserId, so it is shared by every instance and survives
	 * the activity being recreated.
	 */
	public void setBuyIAPUserId(int nUserId){
		Log.i(TAG, "setBuyIAPUserId: "+nUserId);
		GameActivity.m_UserId = nUserId;
	}

	public void LoginGame() {
		// Always passes 0 to the login helper's LoginThrid; the meaning of that argument lies
		// inside the helper.
		m_loginAndroid.LoginThrid(0);
	}

	public void Logout() {
    	m_loginAndroid.LoginOut();
	}
	
	public void sendBuyIap(String sItemSku, int nItemId) {
    	// Looks up the product name by numeric id, then passes that name and the SKU string to the
    	// pay helper. The id and SKU are not checked against each other, so a caller that mixes
    	// them up gets a name that does not match the SKU.
    	try {
			String name = PayInfo.getProductNameById(nItemId);
			m_payAndroid.payThird(name,sItemSku);
		} catch (Exception e) {
    		Log.e(TAG, "sendBuyIap", e);
			// Any exception from the lookup or from starting the payment is logged and reported to
			// native code as a failed purchase, so the game is not left waiting.
			APIBuyFailJNI();
		}
	}

	/**
	 * Reads versionName from the package info of the context passed in. If the package is not
	 * found, it returns the empty string instead of throwing.
	 */
	public String getVersionName(Context context){
		PackageManager packageManager = context.getPackageManager();
		String packageName = context.getPackageName();
		String versionName = "";
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
    
    public void setGameLogEvent(String value) {
		try {
			// Only logs the value; nothing is sent anywhere.
			Log.i(TAG, "setGameLogSecondEvent setGameLogEvent: String 1 =  "+value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Takes the key and value and does nothing with them.
     */
    public void setGameLogEvent2(String key, String value) {
    }
    
    public void adjustLogEvent(String value){
    }
    
    /**
     * Ignores all four arguments and always returns 1.
     */
    public int setGABusiness(int nVar0, int nVar1, int nVar2, int nVar3) {
    	return 1;
	}
    
	public void goStoreComment() {
		Log.i(TAG, "goStoreComment: ");
		// Opens the fixed m_UpdateUrl through the base class's openUrl, not the store details page
		// that autoUpdate builds.
		openUrl(m_UpdateUrl);
	}

    public void autoUpdate(){
		String marketPkg = m_myActivity.getPackageName();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse("market://details?id=" + marketPkg));
		m_myActivity.startActivity(intent);
	}

	public String getChannel() {
		return m_sChannel;
	}

	public void contactus( ){
		String sContactEmail = "support@mail.example";
		// Builds the subject as "8 ball live feedback(version,model,Android OS release,name)". The
		// name comes from the override below, so it has quotes stripped and is at most 32
		// characters.
		String sTitle = "8 ball live feedback("+getAppVersion()+","
				+ getDeviceModel()+",Android OS "+getOSVersion()+","+getDeviceName()+")";
		String sContent = "8 ball live\n\n";
		sendEmail(sContactEmail,sTitle,sContent);
	}

	private void getFacebookBase64() {
		try {
			// Reads the app's own signing certificates with GET_SIGNATURES.
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(),
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// "SHA" is the standard Java alias for SHA-1. A new digest is made per
				// certificate, so each logged Base64 hash covers exactly one certificate.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				// Base64.DEFAULT adds a trailing newline to each logged hash. Lookup and algorithm
				// exceptions are swallowed, so a failure simply logs nothing.
				Log.i(TAG, "KeyHash="+Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}
	}

	@Override
	public String getDeviceName() {
		// Reads Build.MODEL even though the variable is called manufacturer, so the result is the
		// device model string.
		String manufacturer = Build.MODEL;
		String name = "未知设备";
		// A model that contains a line break or is empty returns the fixed placeholder string.
		// This keeps the email subject built in contactus on one line.
		if (manufacturer.contains("\n") || manufacturer.contains("\r") || TextUtils.isEmpty(manufacturer)) {
			name = "未知设备";
			return name;
		}
		if(manufacturer.contains("'")) {
			// replaceAll treats its first argument as a regex, and a lone quote in a regex matches
			// only itself, so every quote character is removed.
			manufacturer = manufacturer.replaceAll("'","");
		}

		if(manufacturer.contains("\"")){
			manufacturer = manufacturer.replaceAll("\"","");
		}
		name = manufacturer;
		// The 32-character limit is applied after the quotes are removed. For example, a
		// 34-character model with two quotes ends up at exactly 32 and is not cut.
		if(name.length() > 32)
			name = name.substring(0,32);
		return name;
	}

	public static void NetworkState(int nType){

        // Only a type different from the last forwarded one goes further, so repeated reports of
        // the same type do not reach native code.
        if (m_nNetState != nType) {
			if (m_myGameActivity!=null && m_myGameActivity.getNDKIsInit()) {
				// The new type is stored only when native code is initialised. A report that
				// arrives before init is dropped without being stored, so the same type is
				// forwarded later once init is done.
				m_nNetState = nType;
				m_myGameActivity.APINetworkStateJNI(nType);
			}
        }
	}

	@Override
	public void setNotchWidth(int nWidth) {
		try {
			// Skips the native call until the engine reports it is initialised. An early notch
			// width is not queued for later; it is dropped.
			if (getNDKIsInit()) {
				APISetNotchWidthJNI(nWidth);
			}
		} catch (Exception e) {
			Log.e(TAG, "setNotchWidth", e);
		}
	}

    public void goPrivacy() {
		LOGI("goPrivacy");
		openUrl("https://legal.example/privacy");
	}

	public void goAgreement() {
		LOGI("goAgreement");
		openUrl("https://legal.example/terms");
	}

	//Facebook
	public static boolean isPackageExisted(Context context, String targetPackage) {
		// Treats only NameNotFoundException as not installed. GET_META_DATA is used just to query
		// the package, and the returned info is thrown away.
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}

	public boolean isInstallFB() {
		// Checks for the fixed package named here using the static activity instance, so it relies
		// on onCreate having run.
		boolean isExisted = isPackageExisted(m_myGameActivity, "com.facebook.katana");
		LOGI("isInstallFB: "+isExisted);
		return isExisted;
	}

	//ad
	public boolean loadAd() {
		LOGI("loadAd");
		m_adSDK.loadADInterstitialStatic();
		// Returns true whether or not an ad actually loads; canShowAD is the real readiness check.
		return true;
	}
	public boolean canShowAD(){
		LOGI("canShowAD");
		// Passes on the ad helper's own answer about whether an interstitial is ready to show.
		return m_adSDK.interstitialEnable();
	}
	public boolean showAD(){
		LOGI("showAD");
		m_adSDK.showADInterstitial();
		// Returns true as soon as the show request is handed over, without waiting for the ad to
		// appear.
		return true;
	}

	//Video
	public boolean loadVideo() {
		LOGI("loadVideo");
		m_adSDK.loadADRewardVideo();
		// Like loadAd, it returns true at once; canPlayVideo reports whether a reward video is
		// actually ready.
		return true;
	}
	public boolean canPlayVideo() {
		// The only ad query that does not log, so repeated polling does not fill the log.
		return m_adSDK.rewardVideoEnable();
	}
	public void playVideo() {
		LOGI("playVideo");
		m_adSDK.showADRewardVideo();
	}
	public void stopAD() {
		LOGI("stopAD");
		// Passes on to the ad helper's stop, which onPause and onDestroy do not call.
		m_adSDK.stop();
	}

	//***************以下为APP主动调用jni接口********************
	
	public native void APIGetGooglePayInfoJNI(int[] intInfo, String[] stringInfo);//用户信息
	/**
	 * Every native method here is bound to the library loaded by the static initializer. The
	 * static ones can be called without an activity instance, for example when sendBuyIap reports
	 * a failure.
	 */
	public static native void APIBuyJNI(int nBuyId, String sItemSku);		//购买完成
	public static native void APIBuyFailJNI();								//购买失败
	public static native void APILogoutJNI();								//登陆失效
	public native void APIUserCancelLogin();							//用户登陆已手动取消
	public native void APIInputAudioJNI(byte[] data);				//录音结果
	public static native void APIGetUserNameJNI(String pName);					//获取用户名字
	public static native void APIGetUserIdJNI(String pId);					//获取用户id
    public static native void APIGetUserHeadUrlJNI(String pUrl);			//获取用户头像地址
	public native void APINetworkStateJNI(int nType);
	public native void APISetNotchWidthJNI(int nSafeUIWidth);		//view的safe
	public native void APIStartPlayVideoJNI();						//开始广告
	public native void APIPlayVideoOkJNI();							//成功完成了广告
	public static native void APISetBuyErrorCode(int nShopId);					//最后一次 失败时的 充值的道具id


}
