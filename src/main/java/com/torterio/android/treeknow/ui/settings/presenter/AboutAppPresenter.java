/*
 * Connects the about-app view to AboutAppData. checkVersion starts the update check, and each of
 * the four version callbacks shows the matching view state, one view method per callback. The
 * presenter passes itself to AboutAppData as the callback, so results flow from data to presenter
 * to view.
 */
package com.torterio.android.treeknow.ui.settings.presenter;

import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.settings.data.AboutAppData;
import com.torterio.android.treeknow.ui.settings.view.IAboutAppView;

/**
 * <p><b>Package:</b> com.torterio.android.treeknow.ui.settings.presenter </p>
 * <p><b>Project:</b> TreeKnow </p>
 * <p><b>Classname:</b> AboutAppPresenter </p>
 * <p><b>Description:</b> 业务逻辑处理类 </p>
 */
public class AboutAppPresenter implements BasePresenter, AboutAppData.AboutAppCallback {

    private IAboutAppView mView;
    private ActivityFragmentActive mActive;
    private AboutAppData mData;

    public AboutAppPresenter(IAboutAppView view, ActivityFragmentActive activity) {
        this.mView = view;
        this.mActive = activity;
        this.mData = new AboutAppData(this.mActive, this);
    }

    /**
     * Returns immediately; the outcome arrives later through one of the callback methods below.
     */
    public void checkVersion() {
        mData.updateAppVersion();
    }

    @Override
    public void onNewVersionFound() {
        mView.showNewVersionViews();
    }

    @Override
    public void onQueryVersionFailure() {
        // Statuses 2, 3 and 4 all end here, so the view cannot tell them apart.
        mView.showCheckVersionFailureViews();
    }

    @Override
    public void onNoNewVersionFound() {
        mView.showNoNewVersionViews();
    }

    @Override
    public void onQueryVersionTimeout() {
        mView.showCheckVersionTimeoutViews();
    }
}
