/*
 * Holds the app key, fixed at construction, plus a privacy URL and a list of third-party sign-ins;
 * both start empty and callers may fill them in afterwards.
 */
package com.mg.usercentersdk.platform.model;

import java.util.ArrayList;

/**
 * The app's settings: its key, and what the user centre tells of it.
 */
public class AppInfo {

    private final String appKey;
    private String privacyUrl = "";
    /**
     * Never null; the getter hands out this list itself, so callers add to it in place.
     */
    private final ArrayList<ThirdLogin> lstThirdLogin = new ArrayList<ThirdLogin>();

    public AppInfo(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public ArrayList<ThirdLogin> getLstThirdLogin() {
        return lstThirdLogin;
    }
}
