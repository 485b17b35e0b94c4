package com.torterio.android.treeknow.prefs.model;

/**
 * An account that logged in on this device, with its head image.
 */
public class RecentUser {
    private String account;
    private String headimg;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }
}
