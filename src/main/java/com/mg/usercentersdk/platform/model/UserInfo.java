/*
 * Carries a user's id, token and account, fixed at construction, and two flags for whether an
 * email and a phone are bound; the flags start false and change only through their setters.
 */
package com.mg.usercentersdk.platform.model;

/**
 * The signed-in user as the user centre describes it.
 */
public class UserInfo {

    private final String id;
    private final String token;
    private final String account;
    private boolean bindEmail;
    private boolean bindPhone;

    public UserInfo(String id, String token, String account) {
        this.id = id;
        this.token = token;
        this.account = account;
    }

    public String getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public void setBindEmail(boolean bindEmail) {
        this.bindEmail = bindEmail;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }
}
