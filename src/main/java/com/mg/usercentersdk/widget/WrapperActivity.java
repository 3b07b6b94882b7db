/*
 * Hosts the SDK's dialogs in an activity. onCreate records the activity as the static instance,
 * loads the pixel widths and the screen orientation, then shows either the real-name dialog or the
 * register dialog, depending on an intent flag. Other code reaches it through getInstance to show
 * or hide a single non-cancelable progress dialog, which is created on first use and reused after
 * that.
 */
package com.mg.usercentersdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.mg.usercentersdk.platform.AccountRegisterDialog;
import com.mg.usercentersdk.platform.AntiAdditionDialog;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;

/**
 * The SDK's own activity, which hosts its screens: the register screen, the hub the others return
 * to, or the real-name screen when started with EXTRA_ANTI_ADDITION.
 */
public class WrapperActivity extends Activity {

    public static final String EXTRA_ANTI_ADDITION = "com.mg.usercentersdk.antiAddition";

    private static WrapperActivity instance;

    private ProgressDialog mLoadingDialog;

    /** The WrapperActivity created last. */
    public static WrapperActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Runs before either dialog is built, so the cached widths are already filled when the
        // dialogs are shown.
        ResourceManager.init(this);
        UserInfoApplication.getInstance().setmScreenOrientation(getResources().getConfiguration().orientation);
        if (getIntent().getBooleanExtra(EXTRA_ANTI_ADDITION, false))
            new AntiAdditionDialog(this).show();
        else
            new AccountRegisterDialog(this).show();
    }

    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCancelable(false);
        }
        mLoadingDialog.show();
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null)
            mLoadingDialog.dismiss();
    }
}
