/*
 * Presenter for the dynamic detail screen, covering the reply list, praise, first-level replies
 * and replies to a reply. Each public method forwards its arguments unchanged to a
 * DynamicDetailsData that calls back into this presenter. Each callback hands its result to one
 * IDynamicDetailsView method. The position passed with a praise or reply comes back in the
 * matching success callback for the view to use, while the list callbacks carry a refresh flag
 * instead.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.DynamicDetailsData;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;
import com.torterio.android.treeknow.ui.forum.view.IDynamicDetailsView;

import java.util.List;

/**
 * 动态详情页面Presentent
 */
public class DynamicDetailPresenter implements BasePresenter,
        DynamicDetailsData.DynamicDetailsDataCallback {

    private IDynamicDetailsView mView ;
    private ActivityFragmentActive mActive ;
    private DynamicDetailsData mData ;

    /**
     * 构造方法
     * @param mView
     * @param mActive
     */
    public DynamicDetailPresenter ( IDynamicDetailsView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        // The presenter registers itself as the callback, so all twelve callbacks below are driven
        // by this DynamicDetailsData.
        this.mData = new DynamicDetailsData ( this, this.mActive ) ;
    }

    /**
     * 请求动态回复
     * @param dynamicId 动态ID
     * @param offset    请求位置
     * @param append    补充
     */
    public void getDynamicReplies ( int dynamicId, int offset, boolean append ) {
        // offset is described as a position in the replies, not a page number as in
        // DynamicPresenter.getDynamics. The result returns through onRequestSuccess,
        // onRequestNoData, onRequestFailure or onNetworkLosted, each with a refresh flag set by
        // the data layer.
        mData.requestDynamicReplies ( dynamicId, offset, append ) ;
    }

    /**
     * 点赞动态
     * @param dynamic
     * @param position
     */
    public void praiseDynamic ( Dynamic dynamic, int position) {
        // position is passed along and returned in onPraiseDynamicSuccess together with the praise
        // count.
        mData.requestPraiseDynamic ( dynamic, position ) ;
    }

    /**
     * 回复动态
     * @param dynamic
     * @param position
     * @param content
     */
    public void sendPostReply ( Dynamic dynamic, int position, String content ) {
        // position comes back in onReplyDynamicSuccess together with the new reply and a reply
        // count.
        mData.requestReplyPost ( dynamic, position, content ) ;
    }

    /**
     * 二级回复
     * @param toName
     * @param toHead
     * @param toUid
     * @param dynamic
     * @param reply
     * @param position
     * @param content
     */
    public void sendPostRReply ( String toName, String toHead, int toUid,
                                 Dynamic dynamic, DynamicReply reply, int position, String content ) {
        // The argument order differs from sendPostReply because the to-fields come first.
        // Everything, including reply, is passed through unchanged, and success is reported with a
        // String and the position.
        mData.requestRReplyPost ( toName, toHead, toUid, dynamic, reply, position, content ) ;
    }

    /**
     * The refresh flag is forwarded, so the view can tell whether the lost request was a reload or
     * a next page.
     */
    @Override
    public void onNetworkLosted( boolean refresh ) {
        mView.showNoNetworkViews ( refresh ) ;
    }

    @Override
    public void onRequestFailure(boolean refresh, BusinessException e) {
        mView.showRequestDynamicReplyError ( refresh, e ) ;
    }

    @Override
    public void onRequestNoData(boolean refresh) {
        mView.showRequestNoMoreDynamics ( refresh ) ;
    }

    /**
     * hasMore and refresh pass through unchanged for the view's paging.
     */
    @Override
    public void onRequestSuccess(List<DynamicReply> dynamics, boolean hasMore, boolean refresh) {
        mView.showDynamicReplyListView ( dynamics, hasMore, refresh ) ;
    }

    @Override
    public void onPraiseDynamicFailure( BusinessException e ) {
        mView.showPraiseDynamicFailureViews ( e ) ;
    }

    /**
     * praiseNum is the count reported by the data layer, given to the view together with the row
     * position.
     */
    @Override
    public void onPraiseDynamicSuccess( int position, int praiseNum ) {
        mView.showPraiseDynamicSuccessViews ( position, praiseNum ) ;
    }

    @Override
    public void onReplyDynamicSuccess( DynamicReply dynamicrReply, int position, int replayNum ) {
        // Success carries the new DynamicReply and replayNum as well as the position, so the view
        // gets both the reply and a count.
        mView.showReplyDynamicSuccessViews ( dynamicrReply, position, replayNum ) ;
    }

    @Override
    public void onReplyDynamicFailure( BusinessException e ) {
        mView.showReplyDynamicFailureViews ( e ) ;
    }

    @Override
    public void onRReplyDynamicSuccess( String str, int position ) {
        // Unlike a first-level reply, success here carries only a String and the position, with no
        // reply object.
        mView.showRReplyDynamicSuccessViews ( str, position ) ;
    }

    @Override
    public void onRReplyDynamicFailure( BusinessException businessException ) {
        mView.showRReplyDynamicFailureViews ( businessException ) ;
    }
}
