/*
 * Forwards the settings screen's cache-size, cache-clear and logout requests to SettingsData and
 * relays each result to ISettingsView. Cache results arrive later from background tasks and are
 * skipped if the screen is inactive. Logout's callback runs inside the logout call itself.
 */
package com.torterio.android.treeknow.ui.settings.presenter;

import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.settings.data.SettingsData;
import com.torterio.android.treeknow.ui.settings.view.ISettingsView;

/**
 * <p><b>Package:</b> com.torterio.android.treeknow.ui.settings.presenter </p>
 * <p><b>Project:</b> TreeKnow </p>
 * <p><b>Classname:</b> SettingsPresenter </p>
 * <p><b>Description:</b> 业务逻辑处理类 </p>
 */
public class SettingsPresenter implements BasePresenter, SettingsData.SettingsCallback {

    private ISettingsView mView;
    private ActivityFragmentActive mActive;
    private SettingsData mData;

    public SettingsPresenter(ISettingsView view, ActivityFragmentActive activity) {
        this.mView = view;
        this.mActive = activity;
        this.mData = new SettingsData(this.mActive, this);
    }

    public void getAppCacheSize() {
        // The size reaches showCacheSizeView only if the screen is still active when the
        // background task finishes.
        mData.getAppCacheDirSize();
    }

    public void cleanAppCache() {
        mData.cleanAppCache();
    }

    public void logout() {
        // onLogoutSuccess, and so showLogoutViews, runs before this call returns.
        mData.logout();
    }

    @Override
    public void onCacheSizeGetted(long size) {
        mView.showCacheSizeView(size);
    }

    @Override
    public void onCacheCleaned(long size) {
        // size is the value FileUtils.deleteFile returned for the cache directory.
        mView.showCacheCleanedViews(size);
    }

    @Override
    public void onLogoutSuccess() {
        mView.showLogoutViews();
    }
}
