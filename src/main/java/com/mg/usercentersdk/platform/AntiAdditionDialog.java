/*
 * Collects a real name and ID card number, sends them for real-name verification and, when the
 * reply confirms an adult, reports login success and closes the hosting activity. onCreate builds
 * the form and wires submit to onClick, which validates input, stores it in the shared
 * UserInfoApplication singleton and starts the request. requestDataCallBack then hides the loading
 * indicator that onClick showed and acts on the reply.
 */
package com.mg.usercentersdk.platform;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.assi.AsyncResult;
import com.mg.usercentersdk.assi.XmlParser;
import com.mg.usercentersdk.assi.http.AsyncError;
import com.mg.usercentersdk.assi.http.HttpRequest;
import com.mg.usercentersdk.platform.model.AntiAdditionInfo;
import com.mg.usercentersdk.util.LogUtil;
import com.mg.usercentersdk.util.ResourceManager;
import com.mg.usercentersdk.util.UserInfoApplication;
import com.mg.usercentersdk.util.Utils;
import com.mg.usercentersdk.widget.WrapperActivity;

import java.util.List;

import org.w3c.dom.Element;

public class AntiAdditionDialog extends Dialog implements View.OnClickListener{

	/**
	 * Used for toasts, the network check and resources, and finished once verification succeeds.
	 */
	private Activity mWrapperActivity; 
	private Dialog mLastDialog;
	private Button mSubmit;
	private EditText mName;
	private EditText mCardId;
	private TextView mg_sdk_version;
	private String TAG = "MGAndroidSDK";
	private String cardType;
	
	private Spinner spinner;
	private ArrayAdapter<String> arr_adapter;  
	private List<String> data_list; 
	
	public AntiAdditionDialog(Activity context) {
		super(context,ResourceManager.mg_sdk_dialog_style);
		this.mWrapperActivity = context;
	}
	
	/**
	 * The given dialog is dismissed right away, so the caller's previous dialog closes before this
	 * one shows; passing null fails here.
	 */
	public AntiAdditionDialog(Activity context,Dialog dialog) {
		super(context,ResourceManager.mg_sdk_dialog_style);
		this.mLastDialog = dialog;
		mLastDialog.dismiss();
		this.mWrapperActivity = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Outside touches cannot close the dialog.
		setCanceledOnTouchOutside(false);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view=getLayoutInflater().inflate(ResourceManager.mg_sdk_anti_addition_dialog_xml,null);
		// Portrait uses the standard dialog width resource and every other orientation the wider
		// one, with height fitted to content.
		if(UserInfoApplication.getInstance().getmScreenOrientation()==ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			this.setContentView(view,new ActionBar.LayoutParams(ResourceManager.mg_sdk_dialog_layout_width, ActionBar.LayoutParams.WRAP_CONTENT));
		}else{
			this.setContentView(view,new ActionBar.LayoutParams(ResourceManager.mg_sdk_hint_dialog_layout_width_orientation, ActionBar.LayoutParams.WRAP_CONTENT));
		}
		
		// Views are found by tag, and onClick compares against the same submit tag string, so the
		// layout tags must keep these exact values.
		mName = (EditText) view.findViewWithTag("mg_sdk_anti_name_edittext");
		mCardId = (EditText) view.findViewWithTag("mg_sdk_anti_Idcard_edittext");
		
		mSubmit=(Button)view.findViewWithTag("mg_sdk_submit_certification_button");
		mg_sdk_version = (TextView) view.findViewWithTag("mg_sdk_version");
		mg_sdk_version.setText(MGSdkPlatform.getInstance().getVersion());
		mSubmit.setOnClickListener(this);
		
		
	}
	
	public void onInitComplete(){
		mWrapperActivity.runOnUiThread(new Runnable(){

            @Override

            public void run() {	 
 
            }           
        }); 
	}
	
	@Override
	public void onClick(View v) {
		if (v.getTag().equals("mg_sdk_submit_certification_button")) {
			// Both fields are saved to the shared user info before validation, so empty input
			// still overwrites earlier values; the request below reads them back from there.
			UserInfoApplication.getInstance().setRealname(mName.getText().toString());
			UserInfoApplication.getInstance().setIDCard(mCardId.getText().toString());
			String name=mName.getText().toString();
			String cardId=mCardId.getText().toString();
			// If either field is empty, the ID error toast is shown and no request is sent;
			// whitespace-only input passes this check.
			if(!name.equals("") && !cardId.equals("")){
				// When offline it returns before the loading dialog is shown, so nothing needs
				// hiding.
				if(!Utils.isNetworkAvailable(mWrapperActivity)){
	        		Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_network_hint), 
	        	    Toast.LENGTH_SHORT).show();
	        		return ;
	        	}
				WrapperActivity.getInstance().showLoadingDialog(); 
				HttpRequest.getInstance().doRequestAnti("1", UserInfoApplication.getInstance().getIDCard(), UserInfoApplication.getInstance().getRealname(), requestDataCallBack);
			}else{
				Toast toast = Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_anti_addition_cardId_error), Toast.LENGTH_SHORT);
				toast.show();
			}
			
		}
		
	}


	/**
	 * Status 0 counts as success; any other status is a failure carrying an AsyncError.
	 */
	HttpRequest.RequestDataCallBack requestDataCallBack = new HttpRequest.RequestDataCallBack() {

		@Override
		public void onRequestResult(int cmd, int status, Element body, AsyncError error) {
			// Hidden first so the loading dialog closes on every outcome.
			WrapperActivity.getInstance().hideLoadingDialog();
			if(status == 0) {
				// Built up front so both rejection paths below show the same centered message.
				Toast toast = Toast.makeText(mWrapperActivity, "您当前填写身份信息格式有误，请核实身份信息后再次进行实名认证，感谢配合。", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
	            switch(cmd){
	            // Only command 21 is handled; other commands, or an incomplete parse result, do
	            // nothing.
	            case 21:
	            	AntiAdditionInfo antiAdditionInfo = XmlParser.ParseAntiAddition(body);
	            	if(antiAdditionInfo.getIsCompleted()){
	            		// Result and age come from the platform's stored info, not the object just
	            		// parsed, and are copied to the shared user info.
	            		AntiAdditionInfo info = MGSdkPlatform.getInstance().getAntiInfo();
	            		String result = info.getAntiResult();
	            		int age = info.getAge();
	            		LogUtil.i(TAG, "requset success");
	            		UserInfoApplication.getInstance().setIsAnti(result);
	            		UserInfoApplication.getInstance().setAntiAge(age);
	            		if(UserInfoApplication.getInstance().getIsAnti().equals("True")){
	            			// Example: result "True" with age 18 reports success, while age 17
	            			// shows the rejection toast and leaves the dialog open for another
	            			// try.
	            			if(age >= 18){
	            				Toast.makeText(mWrapperActivity, mWrapperActivity.getResources().getString(ResourceManager.mg_sdk_login_success), Toast.LENGTH_SHORT).show();
	            				if(UserInfoApplication.getInstance().getLoginListener() != null){
	            					UserInfoApplication.getInstance().getLoginListener().onSuccess(UserInfoApplication.getInstance().getmCallBackData());
	            				}
	            				AntiAdditionDialog.this.dismiss();
	            				mWrapperActivity.finish();
	            			}else{
	            				toast.show();
	            			}
	            		}else{
	            			toast.show();
	            		}
	            	}
	            break;
	            }
	        }else {
	        	// The error text becomes the shared callback message and is shown as a toast; the
	        	// dialog stays open.
	        	AsyncResult<String> asyncResult = new AsyncResult<String>(error);
	        	Log.d(TAG, "onRequestResult: "+asyncResult.getErrorInfo());
	        	UserInfoApplication.getInstance().setmCallBackMessage(asyncResult.getErrorInfo());
	        	Toast.makeText(mWrapperActivity, UserInfoApplication.getInstance().getmCallBackMessage(), Toast.LENGTH_SHORT).show();
	        	
	        }
		}
		
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first shows an AccountRegisterDialog given this dialog, then still passes the key
		// to the default Dialog handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AccountRegisterDialog accountRegisterDialog = new AccountRegisterDialog(mWrapperActivity, AntiAdditionDialog.this);
			accountRegisterDialog.show();
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public final class ViewHolder{

		public ImageButton button;

		public ImageView imageView;

		public ImageButton mDeleteImg;

		public TextView userName;

		}
}
