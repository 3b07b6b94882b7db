package com.mg.usercentersdk.platform.model;

/**
 * A visitor account the user centre handed out, not yet registered.
 */
public class VisitorInfo {

    private final String account;
    private final String psd;

    public VisitorInfo(String account, String psd) {
        this.account = account;
        this.psd = psd;
    }

    public String getAccount() {
        return account;
    }

    public String getPsd() {
        return psd;
    }
}
