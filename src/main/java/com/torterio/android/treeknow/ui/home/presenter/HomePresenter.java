/*
 * Connects the home view to HomeData. It registers itself as HomeData's callback, forwards the two
 * skin-package requests, and maps each callback one-to-one onto an IHomeView method. The callbacks
 * come through HomeData's runOnUIThread, so the view is updated directly.
 */
package com.torterio.android.treeknow.ui.home.presenter;

import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.home.data.HomeData;
import com.torterio.android.treeknow.ui.home.view.IHomeView;

public class HomePresenter implements BasePresenter, HomeData.HomeDataCallback {

    private IHomeView mView;
    private HomeData mData;
    private ActivityFragmentActive mActive;

    public HomePresenter(IHomeView view, ActivityFragmentActive activity){
        this.mView = view;
        this.mActive = activity;
        this.mData = new HomeData(this, mActive);
    }

    public void checkSpiritSkinPackage(){
        mData.checkSpiritSkinFiles();
    }

    /**
     * With isInit true, a failed or empty query reports onDownloadFailure; otherwise only a newer
     * remote version produces callbacks.
     */
    public void updateSpiritSkinPackage(boolean isInit){
        mData.requestUpdateSpiritSkinPackage(isInit);
    }


    @Override
    public void onSpiritSkinsExists() {
        mView.showSpiritSkinView();
    }

    @Override
    public void onSpiritSkinsNotExists() {
        mView.showNoSpiritSkinsView();
    }

    @Override
    public void onUpdateDownloadProgress(int progress) {
        mView.updateDownloadProgressView(progress);
    }

    @Override
    public void onDownloadFailure() {
        mView.showDownloadSpiritFailureViews();
    }

    @Override
    public void onDownloadSuccess() {
        mView.showDownloadSpiritSuccessViews();
    }

    @Override
    public void onDownloadSpiritSkinStart() {
        mView.showDownloadSpiritStartViews();
    }
}
