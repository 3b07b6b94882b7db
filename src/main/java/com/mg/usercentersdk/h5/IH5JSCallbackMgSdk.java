package com.mg.usercentersdk.h5;

/**
 * What H5JSCallbackProcessor asks of the SDK's caller when a page wants to sign in or pay; the
 * caller implements it.
 */
public interface IH5JSCallbackMgSdk {
    void showLogin();

    void showPayment(String goodsKey, String comment, String callback);
}
