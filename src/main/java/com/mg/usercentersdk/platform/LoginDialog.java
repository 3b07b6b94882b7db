/*
 * Shows the account-and-password sign-in dialog inside WrapperActivity and carries a sign-in
 * through to its end. A click on the sign-in button checks the terms box, the empty fields and the
 * network, then sends the login request. requestDataCallBack handles the reply: it stores the
 * session in UserInfoApplication, installs loginHandler as the anti-addiction handler and sends
 * the "if anti" request. CommonAntiAddition passes that answer to loginHandler. loginHandler
 * either reports success to the login listener or opens the real-name screen, then closes the
 * dialog and WrapperActivity.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.library.R;
import com.mg.usercentersdk.platform.custom.HyperLinkTextView;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.widget.WrapperActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 帐号登录框: signs in with an account and its password, then runs the "if anti" step.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

	private String TAG = "MGAndroidSDK";

	/**
	 * The same context as mActivity, cast so the handler can finish it and open the real-name
	 * screen from it.
	 */
	private WrapperActivity mWrapperActivity;
	private Activity mActivity;
	/** The dialog this one replaced; the back button shows it again. */
	private Dialog mLastDialog;

	private EditText mUserid;
	private EditText mUserPassword;
	private HyperLinkTextView agreement;

	/**
	 * Starts true and flips on each change of the terms box; while it is false, sign-in is refused
	 * with a toast.
	 */
	private boolean mRegulationChecked = true;

	/**
	 * Installed as UserInfoApplication.antiAdditionHandler after a successful sign-in: arg1 0 or 1
	 * tells the login listener, 2 opens the real-name screen.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 and 1 both mean the user may play.
			switch (msg.arg1) {
			case 0:
			case 1:
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_login_success), Toast.LENGTH_SHORT).show();
				if (UserInfoApplication.getInstance().getLoginListener() != null) {
					// The listener gets the JSON that requestDataCallBack stored as callback data:
					// userId, token and userName.
					UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
				}
				break;
			case 2:
				// Opens the real-name screen, dismisses the dialog this one replaced, then falls
				// through to the shared close.
				MGSdkPlatform.getInstance().antiAdditionDialog(mWrapperActivity);
				if (mLastDialog != null) mLastDialog.dismiss();
			default:
				break;
			}
			// Whatever arg1 is, the dialog closes and WrapperActivity finishes, ending the sign-in
			// flow.
			LoginDialog.this.dismiss();
			mWrapperActivity.finish();
		}
	};

	public LoginDialog(Activity context, Dialog lastDialog) {
		super(context, ResourceManager.mg_sdk_dialog_style);
		mLastDialog = lastDialog;
		// Hidden at once so only this dialog shows; the back button shows it again.
		mLastDialog.dismiss();
		try {
			mWrapperActivity = (WrapperActivity) context;
		} catch (Exception e) {
		}
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = getLayoutInflater().inflate(ResourceManager.mg_sdk_login_dialog_xml, null);
		// The dialog's width resource depends on whether the game runs in portrait.
		if (UserInfoApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setContentView(v, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(v, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		((TextView) v.findViewWithTag("mg_sdk_version")).setText(MGSdkPlatform.getInstance().getVersion());
		mUserid = (EditText) v.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mUserPassword = (EditText) v.findViewWithTag("mg_sdk_login_dialog_password_edittext");
		mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));
		mUserPassword.setTypeface(Typeface.DEFAULT);
		((CheckBox) v.findViewWithTag("mg_sdk_check_item")).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mRegulationChecked = !mRegulationChecked;
			}
		});
		// Looked up by id on the dialog after setContentView, unlike the other views, which are
		// found by tag in v.
		agreement = (HyperLinkTextView) findViewById(R.id.agreement);
		((Button) v.findViewWithTag("mg_sdk_login_button")).setOnClickListener(this);
		((ImageButton) v.findViewWithTag("mg_sdk_btn_back")).setOnClickListener(this);
		mUserid.requestFocus();

		mWrapperActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The privacy URL comes from the AppInfo that init's reply filled in.
				String privacyUrl = MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl();
				agreement.setHtmlText(mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy, privacyUrl));
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Both buttons share this listener and are told apart by tag.
		if (view.getTag().equals("mg_sdk_btn_back")) {
			if (mLastDialog != null) mLastDialog.show();
			this.dismiss();
		}
		if (view.getTag().equals("mg_sdk_login_button")) {
			String username = mUserid.getText().toString();
			String password = mUserPassword.getText().toString();
			// Checks run in the order terms, empty fields, network; the first to fail toasts, and
			// no request is sent.
			if (!mRegulationChecked) {
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_observe_term), Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(password)) {
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.isNetworkAvailable(mActivity)) {
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT).show();
				return;
			}
			// Account and password are stored before the request, whatever its reply.
			UserInfoApplication.getInstance().setAccountId(username);
			UserInfoApplication.getInstance().setPassword(password);
			// requestDataCallBack hides it again when the reply arrives.
			WrapperActivity.getInstance().showLoadingDialog();
			HttpRequest.getInstance().doRequestLogin(username, password, requestDataCallBack);
		}
	}

	/**
	 * The sign-in reply (type 5): a user-info reply stores the session as the register path does;
	 * any failure toasts its message.
	 */
	HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
		@Override
		public void onRequestResult(int type, int errorid, Element root, AsyncError error) {
			WrapperActivity.getInstance().hideLoadingDialog();
			// On status 0, ParseUserInfo also stores the UserInfo in MGSdkPlatform, which is read
			// back just below.
			AsyncResult result = errorid == 0 ? XmlParser.ParseUserInfo(root) : new AsyncResult(error);
			if (!result.getIsCompleted()) {
				Log.d(TAG, "onRequestResult: " + result.getErrorInfo());
				UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
				Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			UserInfo info = MGSdkPlatform.getInstance().getUserInfo();
			// This JSON becomes the login listener's success argument through setmCallBackData.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("userId", info.getId());
				jsonObject.put("token", info.getToken());
				jsonObject.put("userName", info.getAccount());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			LogUtil.i(TAG, "Login success");
			// The ID and token must be set before doRequestIfAnti, which reads them when it is
			// called.
			UserInfoApplication.getInstance().setUserID(info.getId());
			UserInfoApplication.getInstance().setUserToken(info.getToken());
			UserInfoApplication.getInstance().setUserLoginName(info.getAccount());
			UserInfoApplication.getInstance().setmCallBackData(jsonObject.toString());
			UserInfoApplication.getInstance().setLogin(true);
			UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
			// Installed before the request so the "if anti" answer reaches this dialog's handler.
			UserInfoApplication.getInstance().antiAdditionHandler = loginHandler;
			HttpRequest.getInstance().doRequestIfAnti(CommonAntiAddition.requestDataCallBackIfAnti);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling Dialog's own key handling.
		return false;
	}
}
