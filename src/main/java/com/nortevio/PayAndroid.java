/*
 * Starts an MG SDK purchase for a pay key and item SKU and reports the outcome to native code.
 * Success calls APIBuyJNI(0, "") and failure calls APIBuyFailJNI.
 */
package com.nortevio;

import android.util.Log;

import com.mg.usercentersdk.MGSdkPlatform;
import com.mg.usercentersdk.listener.MGPayListener;

public class PayAndroid {
    public static final String TAG = "PaySDK";
    private final String m_CallbackId="YOUR_CALLBACK_ID";
    private PayAndroid m_PayAndroidSDK = null;
    private GameActivity m_activity = null;
    private  boolean m_bPay=false;

    public void init(GameActivity activity, boolean bDebug) {
        m_activity = activity;
        m_PayAndroidSDK=this;


    }

    public void payThird(String strPayKey,String strItemSku)
    {

        Log.d(TAG, "strPayKey = "+ strPayKey+ " strItemSku" + strItemSku);
        // The flag is reset for each purchase so that only the first callback reports. For
        // example, a success followed by a failure calls only APIBuyJNI. Because the field is
        // shared, starting a new purchase also resets it for any earlier pending one.
        m_bPay=false;

        MGSdkPlatform.getInstance().pay(m_activity, strPayKey, strItemSku, m_CallbackId, new MGPayListener() {
            @Override
            public void onSuccess(String s) {// 支付成功回调
                Log.d(TAG, "payThird onSuccess msg" + s);
                if (!m_bPay) {
                    GameActivity.APIBuyJNI(0, "");
                }
                m_bPay=true;

            }

            @Override
            public void onFailed(String s) {
                Log.d(TAG, "payThird onFailed msg" + s);
                if (!m_bPay ) {
                    GameActivity.APIBuyFailJNI();
                }
                m_bPay=true;
            }
        });




    }



}
