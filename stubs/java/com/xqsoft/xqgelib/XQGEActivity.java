/*
 * Stand-in for the game engine's base activity (the engine itself is not part of this project).
 * It holds only the members GameActivity uses; the real engine also starts its native renderer,
 * which this stand-in does not, so getNDKIsInit turns true as soon as onCreate has run.
 */
package com.xqsoft.xqgelib;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.View;

public class XQGEActivity extends Activity {
    private static final String TAG = "xqge";

    protected Activity m_myActivity;
    private boolean m_bNDKInit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_myActivity = this;
        m_bNDKInit = true;
    }

    public boolean getNDKIsInit() {
        return m_bNDKInit;
    }

    public void SetHideOSBar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public void LOGI(String msg) {
        Log.i(TAG, msg);
    }

    public void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void sendEmail(String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(intent);
    }

    public void terminateProcess() {
        finish();
        Process.killProcess(Process.myPid());
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        return Build.DEVICE;
    }

    /** Called by the engine with the safe-area width; the engine's own handling is not here. */
    public void setNotchWidth(int nWidth) {
    }
}
