/*
 * Runs the visitor login screen as a dialog over a WrapperActivity: it pre-fills the saved visitor
 * account and password, checks the input, and sends two requests in a row. The first asks the
 * server whether visitor registration is allowed, and if it is, the shared callback sends the
 * register request with the values stored in UserInfoApplication. A successful registration saves
 * the user's id, token and name globally, then starts the anti-addiction check with
 * visitorLoginHandler set as its target, and that handler closes the dialog and finishes the
 * activity. Back navigation goes through ClickHandler or onKeyDown, and both re-show the dialog
 * this one replaced.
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
 * Handles clicks for its own buttons; onClick tells them apart by view tag, so every registered
 * view must have a non-null tag.
 */
public class  VisitorLoginDialog extends  Dialog implements android.view.View.OnClickListener{

    private String TAG = "MGAndroidSDK";
    private EditText mUserid;
    private EditText mUserPassword;
    private ProgressBar mProgressBar;
    private Button mVisitorLogin;
    private Button mRegisterButton;
    private ImageButton backButton;
    private CheckBox mCheckBox;
    private HyperLinkTextView agreement;

    private String mUsername = "";
    private String mPassword = "";
    private Activity mActivity;
    private Dialog mLastDialog;

    /**
     * Starts true, so the terms count as accepted until the checkbox first changes.
     */
    private boolean mRegulationChecked = true;

    /**
     * Stays null when the host activity is not a WrapperActivity, because the failed cast is
     * caught; the handlers and onPrivacyUrlUpdated call through this field, so they need that cast
     * to succeed.
     */
    private WrapperActivity mWrapperActivity;
    private TextView mg_sdk_version;

    // 构造函数
    public VisitorLoginDialog(Activity activity) {
        // A ClassCastException from a host that is not a WrapperActivity is swallowed here,
        // leaving mWrapperActivity null.
        super(activity, ResourceManager.mg_sdk_dialog_style);

        try{
            mWrapperActivity = (WrapperActivity)activity;
        } catch (Exception e) {
        }

        this.mActivity = activity;
    }

    // 构造函数
    public VisitorLoginDialog(Activity activity, Dialog lastDialog) {
        super(activity, ResourceManager.mg_sdk_dialog_style);

        // lastDialog must be non-null, because it is dismissed at once; the back button and the
        // Back key show it again.
        this.mLastDialog = lastDialog;
        this.mLastDialog.dismiss();


        try{
            mWrapperActivity = (WrapperActivity)activity;
        } catch (Exception e) {
        }

        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setCanceledOnTouchOutside(false);

        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflates with no parent, so the width comes only from the LayoutParams given to
        // setContentView below.
        View v = getLayoutInflater().inflate(ResourceManager.mg_sdk_visitor_dialog_xml, null);


        //横竖屏设置不同宽度
        if(UserInfoApplication.getInstance().getmScreenOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            // Portrait uses the normal dialog width and any other saved orientation uses the
            // landscape width; the height always wraps the content.
            setContentView(v, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }else{
            setContentView(v, new RelativeLayout.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, RelativeLayout.LayoutParams.WRAP_CONTENT));
        }



        // 版本号
        mg_sdk_version = (TextView)v.findViewWithTag("mg_sdk_version");
        mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());


        //用户名编辑框
        mUserid = (EditText)v.findViewWithTag("mg_sdk_login_dialog_userid_edittext");
        mUserid.addTextChangedListener(new CharsWatcher(mUserid));

        // Pre-fills the fields from the stored visitor info only when a value exists, so an empty
        // account or password leaves the field blank.
        if(!StringUtil.isNullOrEmpty(MGSdkPlatform.getInstance().getVisitorInfo().getAccount())){
            mUserid.setText(MGSdkPlatform.getInstance().getVisitorInfo().getAccount());
        }
        //密码编辑框
        mUserPassword = (EditText)v.findViewWithTag("mg_sdk_login_dialog_password_edittext");
        mUserPassword.addTextChangedListener(new CharsWatcher(mUserPassword));
        // The saved password is pre-filled the same way, so a returning visitor can resubmit
        // without typing.
        if(!StringUtil.isNullOrEmpty(MGSdkPlatform.getInstance().getVisitorInfo().getPsd())){
            mUserPassword.setText(MGSdkPlatform.getInstance().getVisitorInfo().getPsd());
        }

        // 重设字型
        mUserPassword.setTypeface(Typeface.DEFAULT);

        mProgressBar = (ProgressBar)v.findViewWithTag("mg_sdk_visitor_login_progressbar");

        // 设置不可见
        mProgressBar.setVisibility(View.INVISIBLE);

        // 登录按钮
        mVisitorLogin = (Button)v.findViewWithTag("mg_sdk_visitor_login_button");
        // 注册按钮
        mRegisterButton = (Button)v.findViewWithTag("mg_sdk_visitor_back_button");
        backButton = (ImageButton) v.findViewWithTag("mg_sdk_btn_back");
        mCheckBox = (CheckBox)v.findViewWithTag("mg_sdk_check_item");

        // Flips the flag on every change instead of copying isChecked, so it matches the box only
        // while the box starts checked, as the initial true expects.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mRegulationChecked = !mRegulationChecked;
            }

        });

        // 清除按钮
        View deleteText = v.findViewWithTag("mg_sdk_delete_content_text");
        // Clears only the account field; the password is left as it is.
        deleteText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View textview) {
                mUserid.setText("");
            }
        });

        // Unlike the other views, this one is looked up by id on the dialog, which works only
        // after setContentView above.
        agreement = (HyperLinkTextView) findViewById(R.id.agreement);

        mVisitorLogin.setOnClickListener(this);
        mRegisterButton.setOnClickListener(this);

        backButton.setOnClickListener(this);

        // 设置焦点
        mUserid.requestFocus();

        // Called last so that agreement is already assigned when the posted runnable runs.
        onPrivacyUrlUpdated();
    }

    /**
     * 游客登陆网络请求的回调
     */
    HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {
        @Override
        public void onRequestResult(int requestType, int callType, Element element, AsyncError error) {
            // The loading dialog is hidden first for every outcome; a path that sends a follow-up
            // request shows it again.
            WrapperActivity.getInstance().hideLoadingDialog();
            // A callType of 0 means a parsed reply arrived, and any other value is handled as a
            // transport error in the else branch.
            if (callType == 0) {
                AsyncResult result = null;
                Message msg = Message.obtain();
                msg.arg1 = requestType;
                switch (requestType){
                    // Request type 7 answers whether visitors may register, and if they may, it
                    // chains straight into the register request (type 6) with the account and
                    // password that onClick stored.
                    case 7:
                        //查询服务器是否允许游客注册的回调
                        result = XmlParser.ParseAllowRegister(element);
                        if (result.getIsCompleted()) {
                            WrapperActivity.getInstance().showLoadingDialog();
                            HttpRequest.getInstance().doRequestRegister(UserInfoApplication.getInstance().getAccountId(),
                                    UserInfoApplication.getInstance().getPassword(), requestDataCallBack);
                        }else{
                            LogUtil.w(TAG, "不允许游客注册", false);
                        }
                        break;
                    // Type 6 is the register reply; on success the new user's id, token and
                    // account are read back from the platform's current UserInfo.
                    case 6:
                        //注册账号回调
                        result = XmlParser.ParseUserInfo(element);
                        if (result.getIsCompleted()) {

                            UserInfo tempInfo = MGSdkPlatform.getInstance().getUserInfo();
                            String id = tempInfo.getId();
                            String token = tempInfo.getToken();
                            String account = tempInfo.getAccount();
                            //登陆成功回调参数
                            JSONObject responseObject = new JSONObject();
                            try {
                                responseObject.put("userId", id);
                                responseObject.put("token", token);
                                responseObject.put("userName", account);
                            }catch (JSONException e) {
                                e.printStackTrace();
                            }

                            LogUtil.i(TAG, "visitorLogin success");
                            //保存用户数据到全局变量
                            UserInfoApplication.getInstance().setUserID(id);
                            UserInfoApplication.getInstance().setUserToken(token);
                            UserInfoApplication.getInstance().setUserLoginName(account);
                            UserInfoApplication.getInstance().setmCallBackData(responseObject.toString());
                            UserInfoApplication.getInstance().setLogin(true);
                            UserInfoApplication.getInstance().setmLoginType(UserInfoApplication.LOGIN_TYPE_VISITOR);

                            // Stores this dialog's handler in shared state before the
                            // anti-addiction request, so the result of that check comes back
                            // through visitorLoginHandler.
                            UserInfoApplication.getInstance().antiAdditionHandler=visitorLoginHandler;
                            HttpRequest.getInstance().doRequestIfAnti(CommonAntiAddition.requestDataCallBackIfAnti);


                        }
                        break;
                    default:
                        break;
                }
                // Covers a failed reply for both request types, including the "not allowed" case
                // of type 7: the server's error text is saved as the callback message and shown as
                // a toast.
                if (!result.getIsCompleted()) {
                    String msgTemp = result.getErrorInfo();
                    Log.d(TAG, "onRequestResult: "+msgTemp);
                    UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());

                    Toast.makeText(mActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
                }
            }else {
                // A transport failure is wrapped in an AsyncResult so that its error text goes
                // through the same save and toast steps as a server error.
                AsyncResult result = new AsyncResult(error);
                String msgTemp = result.getErrorInfo();
                Log.d(TAG, "onRequestResult: "+msgTemp);
                UserInfoApplication.getInstance().setmCallBackMessage(result.getErrorInfo());

                Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that created the dialog; arg1 0 means "back" and 1 means "go to account registration".
     */
    private Handler ClickHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            if (msg.arg1 == 0)
            {
                if(mLastDialog != null){
                	mLastDialog.show();
                }
            }
            else if(msg.arg1 == 1)
            {
                // With no network, the method returns before the dismiss at the end, so this
                // dialog stays open.
                if (!Utils.isNetworkAvailable(mWrapperActivity)) {
                    Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT).show();
                    return;
                }
            	new AccountRegisterDialog(mWrapperActivity).show();
            }

            // Runs for either arg1 value once its branch finishes, closing this dialog after the
            // previous or the registration dialog has been shown.
            VisitorLoginDialog.this.dismiss();
        }
    };

    /**
     * Gets the anti-addiction result: arg1 0 and 1 both count as a successful login and pass the
     * saved JSON to the login listener, while 2 opens the anti-addiction dialog. Every case then
     * dismisses this dialog and finishes the WrapperActivity.
     */
    private Handler visitorLoginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.arg1)
            {
                case 0:
                    //登陆成功
                    Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_login_success), Toast.LENGTH_SHORT).show();
                    if(UserInfoApplication.getInstance().getLoginListener() != null){
                        UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                    }
                    break;
                case 1:
                    //登陆成功
                    Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_login_success), Toast.LENGTH_SHORT).show();
                    if(UserInfoApplication.getInstance().getLoginListener() != null){
                        UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
                    }
                    break;
                case 2:
                    MGSdkPlatform.getInstance().antiAdditionDialog(mWrapperActivity);
                    //不通过
                    if(mLastDialog != null){
                        mLastDialog.dismiss();
                    }

                    break;
                default:
                    break;
            }
            VisitorLoginDialog.this.dismiss();
            mWrapperActivity.finish();
        }
    };

    /**
     * 在UI线程中更新用户协议与隐私政策文本
     */
    public void onPrivacyUrlUpdated() {
        // Posted to the UI thread so it can also be called from a background thread when the app
        // info changes.
        this.mWrapperActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                String privacyUrl = MGSdkPlatform.getInstance().getAppInfo().getPrivacyUrl();
                // The privacy URL is formatted into the localized agreement string, which is then
                // shown as HTML with working links.
                String agreementInfo = mWrapperActivity.getResources().getString(R.string.login_view_user_agreement_and_privacy_policy, privacyUrl);
                agreement.setHtmlText(agreementInfo);
            }

        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: terms
     * accepted, both fields non-empty, account rules, password rules, then network.
     */
    @Override
    public void onClick(View v) {

        //游客登陆
        if (v.getTag().equals("mg_sdk_visitor_login_button")) {
            // 获取输入内容
            mUsername = mUserid.getText().toString();
            mPassword = mUserPassword.getText().toString();

            // 判断注册条款是否勾选
            if(!mRegulationChecked)
            {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_observe_term), Toast.LENGTH_SHORT).show();
                return;
            }

            if(StringUtil.isNullOrEmpty(mUsername) || StringUtil.isNullOrEmpty(mPassword))
            {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_username_password_no_null), Toast.LENGTH_SHORT).show();
                return;
            }

            // 判断输入内容的有效性
            if (!ValidateAccountChar(mUsername)) {
                return;
            }

            if (!ValidatePasswordChar(mPassword)) {
                return;
            }

            Log.d(TAG, "网络连接状态===" + Utils.isNetworkAvailable(mActivity));
            // 判断网络情况
            if (!Utils.isNetworkAvailable(mActivity)) {
                Toast.makeText(mActivity, mActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), Toast.LENGTH_SHORT).show();

                return;
            }

            //这里先存入当前 用户填写账号信息
            UserInfoApplication.getInstance().setAccountId(mUserid.getText().toString());
            UserInfoApplication.getInstance().setPassword(mUserPassword.getText().toString());

            //查询是否允许游客注册
            WrapperActivity.getInstance().showLoadingDialog();
            HttpRequest.getInstance().doRequestAllowRegister(requestDataCallBack);
        }

        // The message is only sent for the two navigation tags, and its arg1 selects the
        // ClickHandler branch.
        Message msg = Message.obtain();
        if (v.getTag().equals("mg_sdk_btn_back")) {
            msg.arg1 = 0;
            ClickHandler.sendMessage(msg);
        }

        //游客注册
        if (v.getTag().equals("mg_sdk_visitor_back_button")) {
            msg.arg1 = 1;
            ClickHandler.sendMessage(msg);
        }


    }


    /**
     * 验证用户输入的账号内容是否合法
     */
    private boolean ValidateAccountChar(String userid) {
        // The allowed length is 6 to 30 inclusive: an account of 5 characters fails, and one of 30
        // passes; the length check comes first, so the character rule only sees strings in that
        // range.
        int length = userid.length();
        if (length < 6 || length > 30) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_account_len_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtil.checkUserName(userid)) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_user_name_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 验证用户输入的密码内容是否合法
     */
    private boolean ValidatePasswordChar(String password) {
        // The password follows the same 6 to 30 range as the account, and then the character
        // rules.
        int length = password.length();
        if (length < 6 || length > 30) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_password_length_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!StringUtil.checkPassword(password) || Utils.isChinese(mPassword)) {
            Toast.makeText(mActivity, mActivity.getResources().getString(R.string.login_view_sign_up_password_error), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Acts only on the first Back press and ignores auto-repeat events; it re-shows the
        // previous dialog and consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if(mLastDialog != null){
                mLastDialog.show();
            }
            super.dismiss();
            return true;
        }

        // Other keys return false without calling the superclass, so this dialog does no default
        // handling for them.
        return false;
    }
}
