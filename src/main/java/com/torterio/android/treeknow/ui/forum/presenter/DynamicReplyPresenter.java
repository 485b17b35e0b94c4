/*
 * Presenter for a list of second-level replies belonging to a dynamic and one of its replies. It
 * loads those replies and posts new ones through a DynamicReplyData that calls back into this
 * class. Each callback forwards to one IDynamicReplyView method. The list callbacks carry an
 * isAppend flag, and a posted reply comes back with a position.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.DynamicReplyData;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;
import com.torterio.android.treeknow.ui.forum.model.DynamicSecondReply;
import com.torterio.android.treeknow.ui.forum.view.IDynamicReplyView;

import java.util.List;

/**
 * 动态回复Presenter
 */
public class DynamicReplyPresenter implements BasePresenter,
        DynamicReplyData.DynamicReplyCallback {

    private IDynamicReplyView mView ;
    private ActivityFragmentActive mActive ;
    private DynamicReplyData mData ;

    /**
     * 构造方法
     * @param mView
     * @param mActive
     */
    public DynamicReplyPresenter ( IDynamicReplyView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        // The presenter registers itself as the callback, so both the list results and the post
        // results return to the methods below.
        this.mData = new DynamicReplyData ( this, this.mActive ) ;
    }

    /**
     * 获取动态回复
     * @param dynamicId
     * @param replyId
     * @param append
     */
    public void getDynamicReplies ( boolean append, int dynamicId, int replyId ) {
        // The order here is append, then dynamic id and reply id, unlike DynamicDetailPresenter.
        // Swapping the two ids still compiles because both are int.
        mData.requestDynamicReplies ( append, dynamicId, replyId ) ;
    }

    /**
     * All five arguments pass through unchanged. On success, onRequestPostReplySuccess returns a
     * DynamicSecondReply together with a position.
     */
    public void sendPostReply( DynamicSecondReply secondReply, Dynamic dynamic,
                               DynamicReply reply, int position, String content ) {
        mData.requestSendPostReply ( secondReply, dynamic, reply, position, content ) ;
    }

    /**
     * Both flags are forwarded as they are; which request they describe is set by
     * DynamicReplyData.
     */
    @Override
    public void onNetworkLosted(boolean isList, boolean isAppend) {
        mView.showNoNetworkViews ( isList, isAppend ) ;
    }

    @Override
    public void onRequestRepliesFailure(boolean isAppend, BusinessException e) {
        mView.showRequestRepliesError ( isAppend, e ) ;
    }

    @Override
    public void onRequestNoReplies(boolean isAppend) {
        mView.showRequestNoMoreReplies ( isAppend ) ;
    }

    /**
     * isLastPage is forwarded as given, in place of the hasMore flag that other list presenters
     * use.
     */
    @Override
    public void onRequestRepliesSuccess(List<DynamicSecondReply> replies, boolean isLastPage, boolean isAppend) {
        mView.showDynamicReplyListView ( replies, isLastPage, isAppend ) ;
    }

    @Override
    public void onRequestPostReplyFailure(BusinessException e) {
        mView.showPostReplyFailureViews ( e ) ;
    }

    @Override
    public void onRequestPostReplySuccess(DynamicSecondReply secondReply, int position) {
        // The posted reply and its position go to a view method that updates the shown list.
        mView.showUpdateReplyListViews ( secondReply, position ) ;
    }
}
