/*
 * Connects the user's own post list screen to its data source. The presenter asks MyDynamicData
 * for posts, praise and replies, and MyDynamicData reports back through the callback methods
 * below. Each callback passes its arguments to the matching view method unchanged. The presenter
 * keeps no state of its own beyond the three references set in the constructor.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.mine.data.MyDynamicData;
import com.torterio.android.treeknow.ui.mine.view.IMyDynamicView;

import java.util.List;

/**
 * 我的帖子Presenter
 */

public class MyDynamicPresenter implements BasePresenter,MyDynamicData.MyDynamicDataCallback {

    private IMyDynamicView mView;
    private ActivityFragmentActive mActive;
    private MyDynamicData mData;


    public MyDynamicPresenter(IMyDynamicView mView, ActivityFragmentActive mActive) {
        this.mView = mView;
        this.mActive = mActive;
        // Passing this makes the presenter the callback target for every result of the requests
        // below, and mView is already assigned by then.
        this.mData = new MyDynamicData(this,mActive);
    }

    /**
     * getUser() is dereferenced without a login check, so this screen expects a logged-in user.
     * isAppend is handed through and returns unchanged in every list callback, letting the view
     * tell a refresh from loading more.
     */
    public void getDynamics(boolean isAppend){
        int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestDynamics(userId,isAppend);
    }

    public void praiseDynamic(Dynamic dynamic,int position){
        // position is not used here; it goes to the data layer and a position comes back in
        // onPraiseDynamicSuccess for the view to update one row.
        mData.requestPraiseDynamic(dynamic,position);
    }

    /**
     * The reply follows the same path as praise, with its result arriving in onReplyDynamicSuccess
     * or onReplyDynamicFailure.
     */
    public void sendPostReply(Dynamic dynamic,int position,String replyContent){
        mData.requestReplyPost(dynamic,position,replyContent);
    }

    @Override
    public void onNetworkLosted(boolean isAppend) {
        mView.showNoNetworkViews(isAppend);
    }

    @Override
    public void onRequestFailure(boolean isAppend, BusinessException exception) {
        mView.showRequestDynamicsError(isAppend, exception);
    }

    @Override
    public void onRequestNoData(boolean isAppend) {
        // An empty result is shown as the no-more state, not as an error.
        mView.showRequestNoMoreDynamics(isAppend);
    }

    @Override
    public void onRequestSuccess(List<Dynamic> dynamics, boolean isLastPage, boolean isAppend) {
        mView.showDynamicsListView(dynamics,isLastPage,isAppend);
    }

    @Override
    public void onPraiseDynamicFailure(BusinessException exception) {
        mView.showPraiseDynamicFailureViews(exception);
    }

    @Override
    public void onPraiseDynamicSuccess(int position, int update) {
        mView.showPraiseDynamicSuccessViews(position,update);
    }

    @Override
    public void onReplyDynamicSuccess(int position, int update) {
        mView.showReplyDynamicSuccessViews(position,update);
    }

    @Override
    public void onReplyDynamicFailure(BusinessException exception) {
        mView.showReplyDynamicFailureViews(exception);
    }
}
