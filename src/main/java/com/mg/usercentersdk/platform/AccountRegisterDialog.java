/*
 * Shows an account sign-up dialog that checks a typed user name and password and then runs a chain
 * of server requests. A type 7 allow-register reply leads to the register request. A type 6
 * user-info reply stores the login in UserInfoApplication and starts an anti-addiction check,
 * whose result comes back through loginHandler. The visitor button asks for a visitor account, and
 * a successful type 8 reply opens VisitorLoginDialog through ClickHandler. All of these requests
 * share requestDataCallBack, which branches on the request type, and third-party sign-in icons are
 * built from the app info's ThirdLogin list.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.mg.usercentersdk.platform.model.ThirdLogin;
import com.mg.usercentersdk.platform.model.UserInfo;
import com.mg.usercentersdk.thirdparty.FacebookLogin;
import com.mg.usercentersdk.thirdparty.GoogleLogin;
import com.mg.usercentersdk.thirdparty.QQLogin;
import com.mg.usercentersdk.thirdparty.WeiXinLogin;
import com.mg.usercentersdk.util.CharsWatcher;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.util.android.AndroidUtil;
import com.mg.usercentersdk.util.android.IPredicate;
import com.mg.usercentersdk.util.mix.StringUtil;
import com.mg.usercentersdk.util.store.MGSDKAccountStore;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * 帐号注册框
 */
public class AccountRegisterDialog extends Dialog implements View.OnClickListener {
	
	private String TAG = "MGAndroidSDK";
	
	/**
	 * Set only when the constructor's context is a WrapperActivity; the handlers,
	 * onPrivacyUrlUpdated and the sign-in paths all dereference it, so callers must pass one.
	 */
	private WrapperActivity mWrapperActivity;
	private Activity mActivity;
	/**
	 * The dialog this one replaced: dismissed in the constructor, shown again by the back button
	 * and dismissed on the anti-addiction path.
	 */
	private Dialog mLastDialog;

	private TextView mg_sdk_version;
	private EditText mUserPassword;
	private EditText mUserid;
	private Button mQuickRegister;
	private ImageButton backButton;
	private CheckBox mCheckBox;
	private HyperLinkTextView agreement;
	private Button mVisitorLoginButton;
	private Button mAccountLoginButton;
	private LinearLayout dividingLine;
	private LinearLayout gridOtherSignIn;

	/**
	 * Hidden in onCreate; request progress is shown through WrapperActivity's loading dialog
	 * instead.
	 */
	private ProgressBar mProgressBar;

	/**
	 * 用户名
	 */
	private String mUsername = "";
	
	/**
	 * 用户密码
	 */
	private String mPassword = "";
	
	/**
	 * 是否勾选协议
	 */
	private boolean mRegulationChecked = true;
	
	/**
	 * Installed as UserInfoApplication.antiAdditionHandler after a successful user-info reply.
	 * arg1 0 or 1 shows the success toast and passes the stored callback JSON to the login
	 * listener's onSuccess; 2 opens the anti-addiction dialog.
	 */
	private Handler loginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
			case 1:
		        Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_register_success), Toast.LENGTH_SHORT).show();
		        if(UserInfoApplication.getInstance().getLoginListener()!=null){
		        	 UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
		        }
				break;
			case 2://防沉迷弹窗
				MGSdkPlatform.getInstance().antiAdditionDialog(mWrapperActivity);
				if(mLastDialog!=null)mLastDialog.dismiss();
			default:
				break;
			}
			// Every arg1 value, unknown ones included, ends by closing this dialog and finishing
			// the hosting activity.
			AccountRegisterDialog.this.dismiss();
			mWrapperActivity.finish();
		}
	};
	/**
	 * Receives arg1 0 after a successful visitor-account reply and opens VisitorLoginDialog with
	 * this dialog as its previous one.
	 */
	private Handler ClickHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 0:
				VisitorLoginDialog visitorLoginDialog = new VisitorLoginDialog(mWrapperActivity,AccountRegisterDialog.this);
				visitorLoginDialog.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The cast sits in a try block, so a context that is not a WrapperActivity leaves
	 * mWrapperActivity null instead of throwing here.
	 */
	public AccountRegisterDialog(Activity context) {
		super(context, ResourceManager.mg_sdk_dialog_style);
		try {
			mWrapperActivity = (WrapperActivity)context;
		} catch (Exception e) {
		}
		mActivity = context;
	}
	
	/**
	 * Dismisses the given dialog at once, so lastDialog must not be null; it is kept so the back
	 * button can show it again.
	 */
	public AccountRegisterDialog(Activity context, Dialog lastDialog){
		super(context, ResourceManager.mg_sdk_dialog_style);
		mLastDialog = lastDialog;
		lastDialog.dismiss();
		try {
			mWrapperActivity = (WrapperActivity)context;
		} catch (Exception e) {
		}
		mActivity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setCanceledOnTouchOutside(false);
		//去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater layoutinflater = getLayoutInflater();
		View localView = layoutinflater.inflate(ResourceManager.mg_sdk_register_dialog_xml, null);
		// The dialog width comes from the orientation stored in UserInfoApplication: portrait uses
		// mg_sdk_dialog_layout_width, anything else uses the orientation hint width.
		if (UserInfoApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
		    setContentView(localView, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}else {
			setContentView(localView, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}

		// Views are found by their layout tag strings, so the XML tags must match these names
		// exactly; findViewWithTag returns null for a missing tag, and the next call on it would
		// throw.
		mg_sdk_version = (TextView) localView.findViewWithTag("mg_sdk_version");
		mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());

		//获取控件
		mUserid = (EditText) localView.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
		mUserid.addTextChangedListener(new CharsWatcher(mUserid));
		mUserPassword = (EditText) localView.findViewWithTag("mg_sdk_login_dialog_password_edittext");
		mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));
		mUserPassword.setTypeface(Typeface.DEFAULT);
		mProgressBar = (ProgressBar) localView.findViewWithTag("mg_sdk_overseas_register_progressbar");
		mProgressBar.setVisibility(View.INVISIBLE);
		mQuickRegister = (Button) localView.findViewWithTag("mg_sdk_quick_register_button");
		backButton = (ImageButton) localView.findViewWithTag("mg_sdk_btn_back");
		mCheckBox = (CheckBox) localView.findViewWithTag("mg_sdk_check_item");
		// Each change inverts mRegulationChecked instead of copying isChecked; because the flag
		// starts true, it follows the box only while the box also starts checked.
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mRegulationChecked = !mRegulationChecked;
            }
            
        });
		// Found by id through the dialog's content view, unlike the other widgets, which are found
		// by tag.
		agreement = (HyperLinkTextView) findViewById(R.id.agreement);
		mQuickRegister.setOnClickListener(this);
		backButton.setOnClickListener(this);
		mUserid.requestFocus();
		// Clears only the user id field; the password field has no clear control here.
		View delete_content_text = localView.findViewWithTag("mg_sdk_delete_content_text");
		delete_content_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mUserid.setText("");
			}
		});

		mVisitorLoginButton = (Button) localView.findViewWithTag("mg_sdk_visitor_login_button");
		mVisitorLoginButton.setOnClickListener(this);
		mAccountLoginButton = (Button) localView.findViewWithTag("mg_sdk_account_login_button");
		mAccountLoginButton.setOnClickListener(this);

		dividingLine = (LinearLayout) localView.findViewWithTag("mg_sdk_third_party_dividing_line");
		gridOtherSignIn = (LinearLayout) localView.findViewWithTag("mg_sdk_login_thirdViewLayout");


		//更新隐私链接
		onPrivacyUrlUpdated();

		//初始化第三方登录
		initThridView();

	}

	/**
	 * The update is posted with runOnUiThread, so this may be called from any thread. The privacy
	 * URL is passed as the format argument of the string resource, and the result is rendered as
	 * HTML.
	 */
	public void onPrivacyUrlUpdated() {
		mWrapperActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String privacyUrl = MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl();
				String hintText = mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy, privacyUrl);
				agreement.setHtmlText(hintText);
			}
		});
	}

	/**
	 * Removes only the ImageView children before rebuilding, so a repeated call does not duplicate
	 * icons and keeps the other children of the grid.
	 */
	public void initThridView(){
		AndroidUtil.removeChildren(gridOtherSignIn, new IPredicate<View>() {

			@Override
			public boolean test(View t) {
				return (t instanceof ImageView);
			}
		}, false);

		ArrayList<ThirdLogin> lstThirdLogin = MGSdkPlatform.getInstance().getAppInfo().getLstThirdLogin();

		int count = lstThirdLogin.size();

		// With an empty ThirdLogin list, both the icon row and its divider are hidden.
		if(count >0){
			gridOtherSignIn.setVisibility(View.VISIBLE);
			dividingLine.setVisibility(View.VISIBLE);
		}
		else
		{
			gridOtherSignIn.setVisibility(View.GONE);
			dividingLine.setVisibility(View.GONE);
		}

		for(int i=0;i<count;i++){

			ThirdLogin thirdLogin= lstThirdLogin.get(i);
			ImageView image = new ImageView(getContext());

			// Copies the grid's own layout params and then overrides the size and gravity;
			// setMarginStart and setMarginEnd take pixels, so the 20 is not scaled by density.
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
					gridOtherSignIn.getLayoutParams());
			flp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
			flp.height =FrameLayout.LayoutParams.WRAP_CONTENT;
			flp.gravity = Gravity.LEFT | Gravity.TOP;
			flp.setMarginStart(20);
			flp.setMarginEnd(20);
			image.setLayoutParams(flp);
			// The tag is the ThirdLogin id, which onThirdLoginClick later splits to choose the
			// provider.
			image.setTag(thirdLogin.getId());
			image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onThirdLoginClick(image);
				}
			});
			thirdLogin.getIconLoader().attachBitmapTo(image);
			gridOtherSignIn.addView(image);
		}
	}

	/**
	 * The tag is either "Name" or "Name_WxH": "QQ_40X40" splits into ["QQ","40X40"] and then into
	 * ["40","40"]. A tag with two or more underscores, or a suffix that does not split into two
	 * parts on "X", returns without doing anything. A non-numeric suffix part throws
	 * NumberFormatException from parseDouble.
	 */
	public void onThirdLoginClick(ImageView view){
		String key = (String)view.getTag();
		String [] arrKey = key.split("_");
		String keyName = null;
		if(arrKey.length==1) {
			keyName =  arrKey[0];
		}
		else if(arrKey.length==2) {
			keyName =  arrKey[0];

			String rectStr = arrKey[1];
			String[] rect = rectStr.split("X");
			if(rect.length!=2) return;

			double x = Double.parseDouble(rect[0]);
			double y = Double.parseDouble(rect[1]);
		}
		else
		{
			return ;
		}

		// Names are compared case-sensitively, and a name matching none of these branches does
		// nothing.
		if(keyName.equals("ZhiJi")) {

		} else
		if(keyName.equals("QQ")) {
			QQLogin.getInstance().login();
		}
		else if(keyName.equals("WeiXin")) {
			WeiXinLogin.getInstance().login();
		}
		else if(keyName.equals("FaceBook")) {
            String[] options = {"public_profile","user_friends"};
			FacebookLogin.getInstance().login(options);
		}
		else if(keyName.equals("Google")) {
			LogUtil.d(TAG,"\u70b9\u51fbgoogle\u767b\u5f55");
			//之前未登出时直接登录，否则先登出Google再登录
			boolean hasLogoutBefore = Boolean.valueOf(MGSDKAccountStore.getPreference(mWrapperActivity, "com.mg.logout"));
			Log.d(TAG,"hasLogoutBefore===" +hasLogoutBefore);
			// Boolean.valueOf gives true only for the string "true" in any letter case, so a
			// missing preference leads to a plain login with no logout first.
			if(!hasLogoutBefore){
				GoogleLogin.getInstance().login();
			}else{
				GoogleLogin.getInstance().logout();
				GoogleLogin.getInstance().login();
			}
		}
		else if(keyName.equals("Phone")) {
			// The Phone entry opens BindEmailDialog with bindType 2 and this dialog as its caller.
			BindEmailDialog bindEmailDialog = new BindEmailDialog(mWrapperActivity,this);
			bindEmailDialog.bindType = 2;
			bindEmailDialog.show();
		}
	}

	/**
	 * Dispatches on the clicked view's tag through independent if blocks; each registered view has
	 * exactly one of these tags, so at most one block runs.
	 */
	@Override
	public void onClick(View view) {
	    if (view.getTag().equals("mg_sdk_btn_back")){
	    	// The previous dialog is shown before this one is dismissed, so the screen always has
	    	// one of them up.
	    	if(mLastDialog!= null)mLastDialog.show();
	    	this.dismiss();
	    }
	    if (view.getTag().equals("mg_sdk_quick_register_button")) {
	    	mUsername = mUserid.getText().toString();
	    	mPassword = mUserPassword.getText().toString();
			// Checks run in order: agreement, empty fields, account, password, network. The first
			// failure shows its toast and stops, so no request is sent.
			if(! mRegulationChecked) {
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_observe_term), Toast.LENGTH_SHORT).show();
				return;
			}
			if (StringUtil.isNullOrEmpty(mUsername) || StringUtil.isNullOrEmpty(mPassword)) {
			    Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT).show();
			    return;
			}

			// Both validators show their own toast before returning false.
			if(!ValidateAccountChar(mUsername)) return ;

			if(!ValidatePasswordChar(mPassword)) return ;

			Log.d(TAG,"\u7f51\u7edc\u8fde\u63a5\u72b6\u6001===" +Utils.isNetworkAvailable(mActivity));
			boolean hasNetwork = Utils.isNetworkAvailable(mActivity);
			if(!hasNetwork){
				Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT).show();
				return;
			}

			// The credentials are stored in UserInfoApplication because the register request, sent
			// later from the type 7 branch, reads them from there and not from these fields.
			UserInfoApplication.getInstance().setAccountId(mUserid.getText().toString());
			UserInfoApplication.getInstance().setPassword(mUserPassword.getText().toString());
			WrapperActivity.getInstance().showLoadingDialog();
			// Starts the chain: the allow-register reply comes back to requestDataCallBack as type
			// 7.
			HttpRequest.getInstance().doRequestAllowRegister(requestDataCallBack);
		}
	    // The visitor path skips every check above, including the agreement box.
	    if (view.getTag().equals("mg_sdk_visitor_login_button")) {
			WrapperActivity.getInstance().showLoadingDialog();
			HttpRequest.getInstance().doRequestGetVisitorAccount(requestDataCallBack);
			
		}

		if (view.getTag().equals("mg_sdk_account_login_button")) {
			// LoginDialog receives this dialog as its previous one.
			LoginDialog loginDialog = new LoginDialog(mWrapperActivity,this);
			loginDialog.show();
		}
	}
	
	/*
	 * 验证账号字符合法性
	 */
	private boolean ValidateAccountChar(String account){
		// Allowed length is 6 to 30 inclusive: "abc12" (5 chars) gets the length toast, while
		// "abc123" goes on to checkUserName.
		int len = account.length();
		if(len >= 6 && len <= 30)
		{
			if(!StringUtil.checkUserName(account))
			{
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_user_name_error), Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		}
		else
		{
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_account_len_error), Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	/*
	 * 验证密码字符合法性
	 */
	private boolean ValidatePasswordChar(String password){
		// Same 6 to 30 rule as the account. The Chinese-character test reads the mPassword field,
		// which onClick sets to this same text just before the call.
		int len = password.length();
		if(len >= 6 && len <= 30)
		{
			boolean validChars = StringUtil.checkPassword(password);
			if(validChars && !Utils.isChinese(mPassword))
			{
				return true;
			}
			else
			{
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_password_error), Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		else
		{
			Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_password_length_error), Toast.LENGTH_SHORT).show();
			
			return false;
		}
		
	}
	
	/**
	 * Every reply first hides the loading dialog. When errorid is 0 the reply XML is parsed
	 * according to the request type; otherwise the message from the AsyncError is saved and
	 * toasted.
	 */
	HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
		@Override
		public void onRequestResult(int type,int errorid,Element root,AsyncError error) {
			WrapperActivity.getInstance().hideLoadingDialog();
			if(errorid == 0) {
				AsyncResult result = null;
				switch (type) {
				case 6:
					result = XmlParser.ParseUserInfo(root);


					// On success, the id, token and account from the platform's UserInfo are
					// packed into {userId, token, userName}, and that JSON string is what
					// loginHandler later passes to onSuccess.
					if (result.getIsCompleted()) {
						UserInfo info = MGSdkPlatform.getInstance().getUserInfo();
						String userId = info.getId();
						String token = info.getToken();
						String account = info.getAccount();
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("userId", userId);
							jsonObject.put("token", token);
							jsonObject.put("userName", account);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						LogUtil.i(TAG, "Login success");
						UserInfoApplication.getInstance().setUserID(userId);
						UserInfoApplication.getInstance().setUserToken(token);
						UserInfoApplication.getInstance().setUserLoginName(account);
						UserInfoApplication.getInstance().setmCallBackData(jsonObject.toString());
						//防沉迷处理
						UserInfoApplication.getInstance().setLogin(true);
						UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_ACCOUNT);
						// The handler is installed before the anti-addiction request is sent, so
						// its result can reach loginHandler.
						UserInfoApplication.getInstance().antiAdditionHandler = loginHandler;
						HttpRequest.getInstance().doRequestIfAnti(CommonAntiAddition.requestDataCallBackIfAnti);
					}
					break;
					
				case 7:
					result = XmlParser.ParseAllowRegister(root);
					// The loading dialog is shown again because it was hidden when this callback
					// was entered.
					if(result.getIsCompleted()){
						//不控制为快速注册
						WrapperActivity.getInstance().showLoadingDialog();
						// The register request reuses this same callback, so its reply comes back
						// through this switch.
						HttpRequest.getInstance().doRequestRegister(UserInfoApplication.getInstance().getAccountId(), UserInfoApplication.getInstance().getPassword(), requestDataCallBack);
					}
					else
					{
						LogUtil.w(TAG, "\u4e0d\u5141\u8bb8\u6e38\u5ba2\u6ce8\u518c", false);
					}
					break;
				case 8:
					result = XmlParser.ParseNewAccount(root);
					
					if (result.getIsCompleted()) {
						LogUtil.i(TAG, "\u83b7\u53d6\u6e38\u5ba2\u8d26\u6237\u5b8c\u6210",false);
						// The visitor dialog is opened through ClickHandler rather than directly
						// from this callback.
						Message msg = Message.obtain();
						msg.arg1 = 0;
						ClickHandler.sendMessage(msg);
					}
					break;
				default:
					break;
				}
				// A parsed result that is not complete has its error text saved as the callback
				// message and shown as a toast.
				if(!result.getIsCompleted()){
					Log.d(TAG,"onRequestResult: "+result.getErrorInfo());
					UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
					Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
				}
			}else {
				// A transport failure is wrapped in an AsyncResult so that its error text comes
				// out the same way as a parse failure.
				AsyncResult result = new AsyncResult(error);
				Log.d(TAG,"onRequestResult: "+result.getErrorInfo());
				UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());
				Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Returns false for every key without calling super, so Dialog never starts tracking BACK, and
	 * the back key does not close this dialog; only the back button does.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
}
