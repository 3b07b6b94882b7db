/*
 * Wraps the MG user-center SDK's login and logout for the game activity. LoginThrid starts an SDK
 * login. On success it parses the JSON reply and pushes the user id, the user name and an empty
 * head URL to native code through static GameActivity JNI methods. LoginOut notifies native code
 * only when the SDK reports a successful logout. Failures on both paths are only logged. init must
 * run first so the activity passed to the SDK is set.
 */
package com.nortevio;

import android.util.Log;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.listener.MGLoginListener;
import com.mg.usercentersdk.listener.MGLogoutListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginAndroid {
    public static final String TAG = "LoginSDK";
    private static final int SIGN_IN_INTENT = 1;
    private static final int Login_State_None = 0;
    private static final int Login_State_Ing = 1;
    private static final int Login_State_Success = 2;
    private static final int Login_State_Failed = 3;

    private static final int HUA_PAY_SUCCESS = 2;
    private static final int HUA_PAY_FALIED = 3;
    private LoginAndroid m_LoginAndSDK = null;
    private GameActivity m_activity = null;
    private int Cur_Login_State = Login_State_None;

    public void init(GameActivity activity, boolean bDebug) {
        m_activity = activity;
        m_LoginAndSDK=this;
    }



    public void LoginThrid(int type)
    {
        MGSdkPlatform.getInstance().login(m_activity,new MGLoginListener(){

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "LoginThrid onSuccess s = "+ s);

                JSONObject result = null;
                try {
                    result = new JSONObject(s);
                    // All three getString calls run before any JNI call. If userId, token or
                    // userName is missing, the JSONException skips every callback, so native code
                    // gets either all user fields or none.
                    String userId = result.getString("userId");
                    String token = result.getString("token");
                    String userName = result.getString("userName");
                    GameActivity.APIGetUserIdJNI(userId);
                    GameActivity.APIGetUserNameJNI(userName);
                    // The head URL is always sent as an empty string.
                    GameActivity.APIGetUserHeadUrlJNI("");

                } catch ( JSONException e) {
                }


            }

            @Override
            public void onFailed(String s) {
                Log.d(TAG, "LoginThrid onFailed s = "+ s);
            }
        });
    }

    public void LoginOut()
    {


        MGSdkPlatform.getInstance().logout(m_activity,new MGLogoutListener(){

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "LoginOut onSuccess s = "+ s);
                // Native logout state is updated only here, on SDK success. A failed logout leaves
                // native code unchanged.
                GameActivity.APILogoutJNI();
            }

            @Override
            public void onFailed(String s) {
                Log.d(TAG, "LoginOut onFailed s = "+ s);

            }
        });



    }



}
