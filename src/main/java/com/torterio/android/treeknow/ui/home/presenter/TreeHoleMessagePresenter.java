/*
 * Passes tree hole message requests from the view to TreeHoleMessageData for the current user, and
 * relays each result callback unchanged to ITreeHoleMessageView. The presenter keeps no paging
 * state of its own. TreeHoleMessageData holds the cursor, so a refresh and the load-more calls
 * after it must go through the same presenter instance.
 */
package com.torterio.android.treeknow.ui.home.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.home.data.TreeHoleMessageData;
import com.torterio.android.treeknow.ui.home.model.TreeHoleMessage;
import com.torterio.android.treeknow.ui.home.view.ITreeHoleMessageView;

import java.util.List;

public class TreeHoleMessagePresenter implements BasePresenter, TreeHoleMessageData.TreeHoleMessageCallback {

    private ActivityFragmentActive mActive;
    private ITreeHoleMessageView mView;
    private TreeHoleMessageData mData;

    public TreeHoleMessagePresenter(ITreeHoleMessageView view, ActivityFragmentActive mActive){
        this.mView = view;
        this.mActive = mActive;
        mData = new TreeHoleMessageData(this, this.mActive);
    }

    public void getTreeHoleMessages(boolean isAppend){
        // The uid is looked up from UserManager's current user on every call instead of being
        // stored.
        int uid = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestTreeHoleMessages(uid, isAppend);
    }

    /**
     * TreeHoleMessageData only calls this with isNetworkError true and sends every other failure
     * to onRequestTreeHoleMessageFailure.
     */
    @Override
    public void onNetworkError(boolean isAppend, boolean isNetworkError) {
        mView.showNoNetworkViews(isAppend, isNetworkError);
    }

    @Override
    public void onRequestTreeHoleMessageFailure(boolean isAppend, BusinessException exception) {
        mView.showTreeHoleMessageFailureView(isAppend, exception);
    }

    @Override
    public void onRequestNoTreeHoleMessages(boolean isAppend) {
        mView.showNoTreeHoleMessageView(isAppend);
    }

    @Override
    public void onRequestTreeHoleMessageSuccess(List<TreeHoleMessage> data, boolean isLastPage, boolean isAppend) {
        mView.showTreeHoleMessageSuccessView(data, isLastPage, isAppend);
    }

}
