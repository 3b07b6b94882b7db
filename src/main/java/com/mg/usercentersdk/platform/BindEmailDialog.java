/*
 * Collects an email address or phone number plus a verification code, asks the server to send the
 * code, and then either binds that address or phone to the current account or, in mode 2, signs in
 * by phone through the phone register request. The public bindType field picks the mode and has to
 * be set before the dialog is first shown, because onCreate reads it to choose the icon, hint and
 * button text. onClick validates the input, copies it into UserInfoApplication, shows the host's
 * loading dialog and starts an HttpRequest call answered by requestDataCallBack. That callback
 * parses the XML reply and posts a Message whose arg1 tells BindHandler whether to start the
 * resend countdown, report a bind or report a login. directRequestDataCallBack makes the same
 * decisions inline instead of going through the handler.
 */
package com.mg.usercentersdk.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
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
 * A themed dialog that handles its own button clicks through the View.OnClickListener it
 * implements.
 */
public class BindEmailDialog extends Dialog implements View.OnClickListener {

	private EditText editBindNumber;

	private EditText editCode;

	/**
	 * The dialog this one was opened from; the two-argument constructor hides it, and the back
	 * button and back key show it again.
	 */
	private Dialog mLastDialog;

	/**
	 * Used for resources and toasts; it is the same object as mWrapperActivity whenever the cast
	 * in the constructors succeeds.
	 */
	private Activity mActivity;

	private Button btnBind;

	/**
	 * Back returns to mLastDialog, while close also finishes the host activity.
	 */
	private ImageButton backButton;
	private ImageButton closeButton;

	private TextView mg_sdk_version;
	private String TAG = "MGAndroidSDK";

	/**
	 * The running resend countdown, if any; each successful code send cancels it and replaces it
	 * with a new one.
	 */
	private MyCount mMyCount;

	private ProgressBar mProgressBar;
	/**
	 * Stays null when the activity passed in is not a WrapperActivity, because the constructors
	 * catch the failed cast and go on.
	 */
	private WrapperActivity mWrapperActivity;

	private Button btnGetCode;

	private CheckBox mCheckBox;

	/**
	 * Starts true and is inverted on every checked-state change of mCheckBox; the bind button
	 * refuses to go on while it is false.
	 */
	private boolean mRegulationChecked = true;

	private HyperLinkTextView agreement;

	// 0 邮箱，1 手机，2 手机快捷登录
	public int bindType = 0;
	private ImageView bindNumberIcon;

	private LinearLayout userAgreement;

	/**
	 * Keeps the activity under both fields and leaves mLastDialog null, so back only dismisses
	 * this dialog.
	 */
	public BindEmailDialog(Activity activity) {
		super(activity, ResourceManager.mg_sdk_dialog_style);
		try {
			this.mWrapperActivity = (WrapperActivity) activity;
		} catch (Exception e) {
		}
		mActivity = activity;

	}

	/**
	 * last_dialog must not be null, since it is dismissed at once and stored so back can show it
	 * again.
	 */
	public BindEmailDialog(Activity activity, Dialog last_dialog) {
		super(activity, ResourceManager.mg_sdk_dialog_style);
		mLastDialog = last_dialog;
		// The previous dialog is hidden here, when this dialog is built, not when this dialog is
		// shown.
		mLastDialog.dismiss();
		try {
			this.mWrapperActivity = (WrapperActivity) activity;
		} catch (Exception e) {
		}
		mActivity = activity;

	}

	/**
	 * Builds the view each time the dialog is first created, finds every control by its layout
	 * tag, wires the listeners and applies the bindType-specific texts and icon.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		setCanceledOnTouchOutside(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = this.getLayoutInflater();
		View contentView = inflater.inflate(
				ResourceManager.mg_sdk_bind_email_dialog_xml, null);

		// 设置弹窗的宽和高
		if (UserInfoApplication.getInstance().getmScreenOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			// In portrait the dialog takes the regular dialog width, in landscape the wider
			// landscape width, and in both cases the height wraps the content.
			setContentView(contentView, new RelativeLayout.LayoutParams(
					ResourceManager.mg_sdk_dialog_layout_width,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		} else {
			setContentView(contentView, new RelativeLayout.LayoutParams(
					ResourceManager.mg_sdk_hint_dialog_layout_width_orientation,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		// Views are found by tag strings rather than ids, so these literals must match the tags in
		// the layout exactly, or the lookups return null.
		mg_sdk_version = (TextView) contentView.findViewWithTag("mg_sdk_version");
		mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());

		editBindNumber = (EditText) contentView
				.findViewWithTag("bind_number_edit_test");
		editBindNumber
				.addTextChangedListener(new CharsWatcher(editBindNumber));
		editCode = (EditText) contentView.findViewWithTag("verification_code_edit_test");
		editCode.addTextChangedListener(new CharsWatcher(editCode));

		// progressBar
		mProgressBar = (ProgressBar) contentView.findViewWithTag("mg_sdk_overseas_register_progressbar");
		// INVISIBLE, unlike GONE, keeps the bar's space in the layout.
		mProgressBar.setVisibility(View.INVISIBLE);

		btnBind = (Button) contentView.findViewWithTag("mg_sdk_bind_button");
		btnGetCode = (Button) contentView.findViewWithTag("get_verification_code_button");
		backButton = (ImageButton) contentView.findViewWithTag("mg_sdk_btn_back");
		closeButton = (ImageButton) contentView.findViewWithTag("mg_sdk_btn_close");

		// 选中状态
		mCheckBox = (CheckBox) contentView.findViewWithTag("mg_sdk_check_item");
		// The new isChecked value is not used; the flag is simply flipped on each change.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						mRegulationChecked = !mRegulationChecked;
					}
				});

		// This one is found by resource id through the dialog, which works only because
		// setContentView has already attached the layout.
		agreement = (HyperLinkTextView) findViewById(R.id.agreement);

		bindNumberIcon = (ImageView) contentView.findViewWithTag("mg_sdk_bind_number_icon_image");
		userAgreement = (LinearLayout) contentView.findViewWithTag("mg_sdk_user_agreement_layout");

		// Mode 0 keeps the layout's email defaults; modes 1 and 2 switch to the phone icon and
		// hint, and mode 2 also relabels the bind button.
		if(bindType == 1) {
			// 绑定手机号
			bindNumberIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.loginothermethod));
			editBindNumber.setHint(mActivity.getResources().getString(R.string.mg_sdk_input_mobile_or_iphone));
		} else if (bindType == 2){
			// 手机快捷登录
			btnBind.setText(mActivity.getResources().getString(R.string.mg_sdk_phone_login));
			bindNumberIcon.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.loginothermethod));
			editBindNumber.setHint(mActivity.getResources().getString(R.string.mg_sdk_input_phone_number));

			// The agreement block is made visible only in quick-login mode.
			userAgreement.setVisibility(View.VISIBLE);
		}


		btnBind.setOnClickListener(this);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		btnGetCode.setOnClickListener(this);

		//为账号编辑框添加删除按钮
		editBindNumber.requestFocus();
		// The clear control empties only the address or number field and leaves the code
		// untouched.
		final View delContentView = contentView.findViewWithTag("mg_sdk_delete_content_text");
		delContentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				editBindNumber.setText("");
			}
		});

		// Runs last so that agreement has already been found; being public, it can be called again
		// when the privacy URL changes.
		onPrivacyUrlUpdated();
	}

	/**
	 * Posts through runOnUiThread so it can be called from any thread; the privacy URL is filled
	 * into the format string before it is set as HTML text.
	 */
	public void onPrivacyUrlUpdated() {
		this.mWrapperActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String cp = MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl();
				String html = mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy, cp);
				agreement.setHtmlText(html);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the four buttons registered in onCreate come here, and each is told apart by its
		// tag; separate ifs are fine since one tag matches at most one branch.
		if (v.getTag().equals("mg_sdk_btn_back")) {
			if (mLastDialog != null) {
				// The previous dialog is shown before this one is dismissed, so the user goes back
				// one step.
				mLastDialog.show();
			}
			dismiss();
		}
		if (v.getTag().equals("mg_sdk_btn_close")) {
			dismiss();
			// Close leaves the whole flow by finishing the host activity.
			mWrapperActivity.finish();
		}
		if (v.getTag().equals("get_verification_code_button")) {
			// Requesting a code checks only the address or number format, not the agreement box,
			// the code field or the network.
			if (!checkInputBindNumber()) {
				return;
			}

			// 将登陆操作中的用户输入操作放到UserInfoApplication中去
			UserInfoApplication.getInstance().setmMessage(editCode.getText().toString());
			UserInfoApplication.getInstance().setAccountId(editBindNumber.getText().toString());

			// The loading dialog shown here is hidden again at the start of requestDataCallBack,
			// whatever the outcome.
			WrapperActivity.getInstance().showLoadingDialog();
			if (bindType == 0) {
				HttpRequest.getInstance().doRequestGetEmailVerificationCode(editBindNumber.getText().toString(),requestDataCallBack);
			} else if (bindType == 1) {
				HttpRequest.getInstance().doRequestGetPhoneVerificationCode(editBindNumber.getText().toString(),requestDataCallBack);
			} else if (bindType == 2) {
				// Quick login sends the number with a fixed "+86-" prefix, so an input of
				// 13800000000 goes out as "+86-13800000000".
				HttpRequest.getInstance().doRequestGetPhoneVerificationCode1("+86-" + editBindNumber.getText().toString(),requestDataCallBack);
			}

		}

		if (v.getTag().equals("mg_sdk_bind_button")) {
			// The checks run in a fixed order: agreement box, non-empty code, address or number
			// format, and network; the first one that fails shows its toast and stops the click.
			if (!mRegulationChecked) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.mg_sdk_observe_term),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isNullOrEmpty(editCode.getText().toString())) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.mg_sdk_verification_code_no_null),
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!checkInputBindNumber()) {
				return;
			}

			// Only the bind path checks the network before it sends.
			Log.d(TAG, "网络连接状态===" + Utils.isNetworkAvailable(mActivity));
			if (!Utils.isNetworkAvailable(mActivity)) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.mg_sdk_network_hint),
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 将登陆操作中的用户输入操作放到UserInfoApplication中去
			UserInfoApplication.getInstance().setmMessage(editCode.getText().toString());
			UserInfoApplication.getInstance().setAccountId(editBindNumber.getText().toString());

			WrapperActivity.getInstance().showLoadingDialog();
			// Mode 0 binds an email, mode 1 binds a phone, and mode 2 calls the register request
			// with the same "+86-" prefix used for the code request.
			if (bindType == 0) {
				HttpRequest.getInstance().doRequestBindEmail(editBindNumber.getText().toString(),editCode.getText().toString(),
						requestDataCallBack);
			} else if (bindType == 1) {
				HttpRequest.getInstance().doRequestBindPhone(editBindNumber.getText().toString(),
						editCode.getText().toString(), requestDataCallBack);
			} else if (bindType == 2) {
				HttpRequest.getInstance().doRequestPhoneRegister("+86-" + editBindNumber.getText().toString(),
						editCode.getText().toString(), requestDataCallBack);
			}

		}
	}

	/**
	 * Returns whether the field holds a valid email in mode 0 or a valid mobile number in any mode
	 * of 1 or above, showing the matching error toast when it does not; a negative bindType passes
	 * with no check.
	 */
	public boolean checkInputBindNumber() {
		if (bindType ==0) {
			// 用户邮箱
			if (!StringUtil.checkEmail(editBindNumber.getText().toString())) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.login_view_bind_email_bad_email),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		} else if (bindType >=1) {
			// 手机号
			if (StringUtil.isMobileNumber(editBindNumber.getText().toString()) == false) {
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								R.string.login_view_bind_email_bad_iphone),
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		return true;
	}


	/**
	 * Created with the no-argument Handler constructor, so messages are handled on the looper of
	 * the thread that builds the dialog. arg1 is 0 or 1 when a code was sent, 2 when a bind
	 * succeeded and 3 when a login succeeded; any other value does nothing.
	 */
	private Handler BindHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 0 || msg.arg1 == 1) {
				// Each successful send starts a new 60 000 ms timer ticking every 1 000 ms. Any
				// earlier timer in mMyCount is cancelled first.
				if (mMyCount != null)
					mMyCount.cancel();
				mMyCount = new MyCount(60000, 1000);
				mMyCount.start();
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.mg_sdk_string_message_code_has_send),
						Toast.LENGTH_SHORT).show();
			} else if (msg.arg1 == 2) {       // 绑定成功
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.mg_sdk_bind_mobile_success_hint),
						Toast.LENGTH_SHORT).show();
				// The listener gets whatever callback data UserInfoApplication holds at this
				// moment, and is skipped when no listener is registered.
				if (UserInfoApplication.getInstance().getLoginListener() != null) {
					UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
				}

				BindEmailDialog.this.dismiss();
				// After a bind the dialog is dismissed and the host activity is finished, so the
				// flow does not return to mLastDialog.
				mWrapperActivity.finish();

			} else if (msg.arg1 == 3) {       // 登录成功
				Toast.makeText(
						mActivity,
						mActivity.getResources().getString(
								ResourceManager.mg_sdk_login_success),
						Toast.LENGTH_SHORT).show();
				if (UserInfoApplication.getInstance().getLoginListener() != null) {
					UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
				}

				BindEmailDialog.this.dismiss();
				// The login path closes the dialog and finishes the host activity in the same way
				// as the bind path.
				mWrapperActivity.finish();

			}
		}
	};

	/**
	 * Keeps the get-code button disabled while the timer runs and shows the seconds left, then
	 * enables the button again.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Puts back the plain get-code label once the countdown is over.
			btnGetCode.setText(mActivity.getResources().getString(
					ResourceManager.login_view_bind_email_get_code));
			btnGetCode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setEnabled(false);
			// The seconds come from integer division, so 59 400 ms left shows as (59), and
			// anything under 1 000 ms shows as (0).
			btnGetCode.setText(mActivity.getResources().getString(
					ResourceManager.login_view_bind_email_sent_code)
					+ "("
					+ millisUntilFinished / 1000 + ")");
		}

	}

	/**
	 * Request types 9, 11 and 13 are code-send replies, 10 and 12 are bind replies, and 14 is the
	 * user-info reply that ends a quick login.
	 */
	HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
		@Override
		public void onRequestResult(int nRequestType, int errCode,
				Element resultEl, AsyncError error) {
			WrapperActivity.getInstance().hideLoadingDialog();
			AsyncResult asyncresult = null;
			Message msg = Message.obtain();
			// A failed reply keeps arg1 at -1, which the handler ignores.
			msg.arg1 = -1;
			if (errCode == 0) {
				switch (nRequestType) {

				case 9:
				case 11: {
					// Types 9 and 11 share the generic result parser, while type 13 uses the
					// phone-code parser below.
					asyncresult = XmlParser.ParseNewResult(resultEl);
					if (asyncresult.getIsCompleted()) {
						msg.arg1 = 0;

					}
				}
				break;
				case 10:
				case 12: {
					asyncresult = XmlParser.ParseNewResult(resultEl);
					if (asyncresult.getIsCompleted()) {
						// The bound flag is updated on the shared UserInfo: email in mode 0, phone
						// in mode 1, and neither in mode 2.
						UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
						if (BindEmailDialog.this.bindType == 0) {
							userInfo.setBindEmail(true);
						} else if (BindEmailDialog.this.bindType == 1) {
							userInfo.setBindPhone(true);
						}

						msg.arg1 = 2;
					}
				}
				break;
				case 13: {
					asyncresult = XmlParser
							.ParseGetPhoneVerificationCodeResult(resultEl);
					if (asyncresult.getIsCompleted()) {
						msg.arg1 = 1;
					}
				}
				break;
					// After ParseUserInfo succeeds, the login is read back from the platform's
					// UserInfo and saved as the login state.
					case 14: {
						asyncresult = XmlParser.ParseUserInfo(resultEl);
						if (asyncresult.getIsCompleted()) {

							UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();

							String userID = userInfo.getId();
							String userToken = userInfo.getToken();
							String username = userInfo.getAccount();

							// The callback data is a JSON object with userId, token and userName;
							// this is the string later passed to the login listener.
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("userId", userID);
								jsonObject.put("token", userToken);
								jsonObject.put("userName", username);

							} catch (JSONException e) {
								// If a put fails, the exception is only printed and the object
								// keeps the keys added before the failure.
								e.printStackTrace();
							}

							LogUtil.i(TAG, "Login success");
							UserInfoApplication.getInstance().setUserID(userID);
							UserInfoApplication.getInstance().setUserToken(userToken);
							UserInfoApplication.getInstance().setUserLoginName(username);
							UserInfoApplication.getInstance().setmCallBackData(jsonObject.toString());
							UserInfoApplication.getInstance().setLogin(true);
							// 保存登录类型
							UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);

							msg.arg1 = 3;
						}
					}
					break;
				}

				// A reply that arrived but was not completed shows the server's error text and
				// also stores it as the callback message.
				if (!asyncresult.getIsCompleted()) {
					Log.d(TAG, "onRequestResult: " + asyncresult.getErrorInfo());
					UserInfoApplication.getInstance().setmCallBackMessage(asyncresult.getErrorInfo());
					Toast.makeText(BindEmailDialog.this.mWrapperActivity,
							UserInfoApplication.getInstance().getmCallBackMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// A transport error is wrapped in an AsyncResult so its text can be stored and
				// shown the same way as a server error.
				asyncresult = new AsyncResult(error);
				Log.d(TAG, "onRequestResult: " + asyncresult.getErrorInfo());
				UserInfoApplication.getInstance().setmCallBackMessage(asyncresult.getErrorInfo());
				Toast.makeText(BindEmailDialog.this.mWrapperActivity,
						UserInfoApplication.getInstance().getmCallBackMessage(),
						Toast.LENGTH_SHORT).show();
			}

			// Every outcome, including errors and unmatched request types, reaches the handler; only
			// a completed reply sets an arg1 the handler acts on.
			BindHandler.sendMessage(msg);

		}
	};

	/**
	 * Parses the same request types as requestDataCallBack, but starts the countdown, shows the
	 * toasts, calls the listener and closes the dialog directly inside the callback instead of
	 * posting to BindHandler.
	 */
	HttpRequest.RequestDataCallBack directRequestDataCallBack = new HttpRequest.RequestDataCallBack() {
		@Override
		public void onRequestResult(int nRequestType, int errCode,
									Element resultEl, AsyncError error) {
			AsyncResult asyncresult = null;
			WrapperActivity.getInstance().hideLoadingDialog();
			if (errCode == 0) {
				switch (nRequestType) {

					case 9:
					case 11: {
						asyncresult = XmlParser.ParseNewResult(resultEl);
						if (asyncresult.getIsCompleted()) {
							// Like BindHandler, it cancels any running countdown before starting a
							// new one, so two timers never update the button at once.
							if (mMyCount != null)
								mMyCount.cancel();
							mMyCount = new MyCount(60000, 1000);
							mMyCount.start();
							Toast.makeText(
									mActivity,
									mActivity.getResources().getString(
											ResourceManager.mg_sdk_string_message_code_has_send),
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
					case 10:
					case 12: {
						asyncresult = XmlParser.ParseNewResult(resultEl);
						if (asyncresult.getIsCompleted()) {
							UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();
							if (BindEmailDialog.this.bindType == 0) {
								userInfo.setBindEmail(true);
							} else if (BindEmailDialog.this.bindType == 1) {
								userInfo.setBindPhone(true);
							}

							Toast.makeText(
									mActivity,
									mActivity.getResources().getString(
											ResourceManager.mg_sdk_bind_mobile_success_hint),
									Toast.LENGTH_SHORT).show();

							if (UserInfoApplication.getInstance().getLoginListener() != null) {
								UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
							}

							BindEmailDialog.this.dismiss();
							// A successful bind ends the flow here in the same way as arg1 2 does
							// in BindHandler.
							mWrapperActivity.finish();

						}
					}
					break;
					case 13: {
						asyncresult = XmlParser
								.ParseGetPhoneVerificationCodeResult(resultEl);
						if (asyncresult.getIsCompleted()) {
							if (mMyCount != null)
								mMyCount.cancel();
							mMyCount = new MyCount(60000, 1000);
							mMyCount.start();

							Toast.makeText(
									mActivity,
									mActivity.getResources().getString(
											ResourceManager.mg_sdk_string_message_code_has_send),
									Toast.LENGTH_SHORT).show();

						}
					}
					break;
					case 14: {
						asyncresult = XmlParser.ParseUserInfo(resultEl);
						if (asyncresult.getIsCompleted()) {

							UserInfo userInfo = MGSdkPlatform.getInstance().getUserInfo();

							String userID = userInfo.getId();
							String userToken = userInfo.getToken();
							String username = userInfo.getAccount();

							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("userId", userID);
								jsonObject.put("token", userToken);
								jsonObject.put("userName", username);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							LogUtil.i(TAG, "Login success");
							UserInfoApplication.getInstance().setUserID(userID);
							UserInfoApplication.getInstance().setUserToken(userToken);
							UserInfoApplication.getInstance().setUserLoginName(username);
							UserInfoApplication.getInstance().setmCallBackData(jsonObject.toString());
							UserInfoApplication.getInstance().setLogin(true);
							// 保存登录类型
							UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);

							Toast.makeText(
									mActivity,
									mActivity.getResources().getString(
											ResourceManager.mg_sdk_login_success),
									Toast.LENGTH_SHORT).show();

							if (UserInfoApplication.getInstance().getLoginListener() != null) {
								UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
							}

							BindEmailDialog.this.dismiss();
							// A successful quick login ends the flow here in the same way as arg1
							// 3 does in BindHandler.
							mWrapperActivity.finish();

						}
					}
					break;
				}

				if (!asyncresult.getIsCompleted()) {
					Log.d(TAG, "onRequestResult: " + asyncresult.getErrorInfo());
					UserInfoApplication.getInstance().setmCallBackMessage(asyncresult.getErrorInfo());
					Toast.makeText(BindEmailDialog.this.mWrapperActivity,
							UserInfoApplication.getInstance().getmCallBackMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				asyncresult = new AsyncResult(error);
				Log.d(TAG, "onRequestResult: " + asyncresult.getErrorInfo());
				UserInfoApplication.getInstance().setmCallBackMessage(asyncresult.getErrorInfo());
				Toast.makeText(BindEmailDialog.this.mWrapperActivity,
						UserInfoApplication.getInstance().getmCallBackMessage(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so holding the key does not repeat it; it does
		// what the back button does and returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mLastDialog != null) {
				mLastDialog.show();
			}
			dismiss();
			return true;
		}
		// Any other key returns false without calling the superclass handler.
		return false;
	}
}
