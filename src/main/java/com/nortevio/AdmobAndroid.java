/*
 * Tracks the loading of interstitial and rewarded ads with two separate state machines, each
 * holding a load state and the time its last load started. A load request returns early once the
 * state is Success, and also while a load is still in progress and started less than 30 seconds
 * ago. Otherwise it restamps the time, marks the state as loading and posts work to the activity's
 * UI thread. init must run first, because the load and show calls use the stored activity.
 */
package com.nortevio;

import android.util.Log;

public class AdmobAndroid  {
    private static final String TAG="AdmobSDK";
    /**
     * These are the load states held by the two state fields. Both fields start at 0, which is
     * State_Load_None.
     */
    private static final int State_Load_None =0;
    private static final int State_Load_Ing =1;
    private static final int State_Load_Success =2;
    private static final int State_Load_Failed =3;
    /**
     * The wait window is 30 seconds in milliseconds. A load that has been in the Ing state for
     * longer than this may be started again.
     */
    private static final long m_LoadWaitTime =30*1000;
    private int State_LoadInterstitial_Static =0;
    private int State_LoadRewardVideo=0;
    private int  Count_InterstitialDisplay =0;
    private AdmobAndroid m_admobSDK =null;
	private GameActivity m_activity = null;
    private int m_retryAttemptInterstitial=0;
    private int m_retryAttemptRewardedAd=0;
    private long m_LoadInterstitialTime=0;
    private long m_LoadRewardVideoTime=0;
    boolean m_bComplete =false;
    private boolean m_bIsInitAdSdk=false;

    /**
     * Stores the activity that every later runOnUiThread call uses, so this must be called before
     * any load or show method.
     */
    public void  init( GameActivity activity){
        m_admobSDK =this;
    	m_activity=  activity;
        m_bIsInitAdSdk=false;
        Log.d(TAG, "init");
        initAdSdk();
    }

    public void onResume(){
        Log.d(TAG, "SDK onResume");
    }

    public void onPause(){
        Log.d(TAG, "SDK onPause");
    }

    public void onDestroy(){
        Log.d(TAG, "SDK onDestroy");
    }

    void createInterstitialAd()
    {
        Log.d(TAG, "ApplovinMAX createInterstitialAd");
        if (!m_bIsInitAdSdk){
            initAdSdk();
        }

    }

    void createRewardedAd()
    {
        Log.d(TAG, "video: createRewardedAd");
        if (!m_bIsInitAdSdk){
            initAdSdk();
        }
    }

    private void initAdSdk()
    {

    }


    public void resume()
    {

    }
	/**
	 * Example: a load started at t=0 and called again at t=10000 gives 10000 < 30000, so the call
	 * returns. At t=31000 it falls through, restamps the time and starts a new attempt.
	 */
	public void loadADInterstitialStatic(){
        Log.d(TAG, "loadADInterstitialStatic State_LoadInterstitial_Static = "+ State_LoadInterstitial_Static +" State_Load_Ing = "+ State_Load_Ing);
        if (State_LoadInterstitial_Static ==State_Load_Success){
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (State_LoadInterstitial_Static ==State_Load_Ing && (currentTime-m_LoadInterstitialTime)<m_LoadWaitTime){
            Log.d(TAG, "loadADInterstitialStatic time < 30");
            return;
        }
        // The timestamp is set together with the Ing state, so the next call measures its
        // 30-second window from this attempt.
        m_LoadInterstitialTime =currentTime;
        State_LoadInterstitial_Static = State_Load_Ing;
        this.m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
	}
	
	
	/**
	 * When the SDK flag is false, the call goes through createInterstitialAd, which calls
	 * initAdSdk, and returns without posting anything to the UI thread.
	 */
	public void showADInterstitial(){
        Log.d(TAG, "ApplovinMAX showADInterstitial m_bIsInitAdSdk= "+ m_bIsInitAdSdk);
        if (!m_bIsInitAdSdk){
            createInterstitialAd();
            return;
        }
        this.m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
	}
	
    /**
     * Uses the same throttling as loadADInterstitialStatic, but with the rewarded-video state and
     * timestamp fields.
     */
    public void loadADRewardVideo() {
        Log.d(TAG, "loadADRewardVideo State_LoadRewardVideo = "+ State_LoadRewardVideo +" State_Load_Ing = "+ State_Load_Ing);
        if (State_LoadRewardVideo ==State_Load_Success){
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (State_LoadRewardVideo ==State_Load_Ing && (currentTime-m_LoadRewardVideoTime)<m_LoadWaitTime){
            Log.d(TAG, "loadADRewardVideo time < 30");
            return;
        }
        m_LoadRewardVideoTime =currentTime;
        State_LoadRewardVideo = State_Load_Ing;
        this.m_activity.runOnUiThread(() -> {

            Log.d(TAG, "loadADRewardVideo");
            // The exception is caught inside the runnable, so a failure while logging the game
            // event is logged and does not propagate out of the UI-thread task.
            try {
                m_activity.setGameLogEvent("load_ADReward_Video");
            }catch (Exception ex)
            {
                Log.e(TAG, "loadADRewardVideo", ex);
            }
        });
    }

    /**
     * Checking availability has a side effect: when the ad is not ready, this starts a throttled
     * interstitial load before returning false.
     */
    public boolean interstitialEnable(){
        if (State_LoadInterstitial_Static ==State_Load_Success){
            return true;
        }

        loadADInterstitialStatic();
        Log.d(TAG, "interstitialEnable false");
        return false;
    }

	/**
	 * Returns false whatever the rewarded-video load state is.
	 */
	public boolean rewardVideoEnable(){
        return false;
	}
	
	public void showADRewardVideo(){
        Log.d(TAG, "ApplovinMAX showADRewardVideo");
        this.m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
	}

    public int getCountInterstitialDisplay(){
         return Count_InterstitialDisplay;
    }

    public void stop(){

    }

}
