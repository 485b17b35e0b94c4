/*
 * Presenter for the dynamic feed. It loads pages of dynamics and sends praise and first-level
 * replies through a DynamicData it creates with itself as the callback. Each callback forwards its
 * values unchanged to one IDynamicView method. Praise and reply results come back with the list
 * position given in the request.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.DynamicData;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.view.IDynamicView;

import java.util.List;

/**
 * 动态Presenter
 */

public class DynamicPresenter implements BasePresenter, DynamicData.DynamicDataCallback {

    private IDynamicView mView ;                 // 动态View
    private ActivityFragmentActive mActive ;
    private DynamicData mData ;                 // 动态数据访问类

    /**
     * 构造方法
     * @param mView
     * @param mActive
     */
    public DynamicPresenter ( IDynamicView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        // The presenter registers itself as the callback, so the results of all three public
        // requests arrive in the methods below.
        this.mData = new DynamicData ( this, this.mActive ) ;
    }

    /**
     * 获取动态列表
     * @param page   请求页码
     * @param append 补充标识
     */
    public void getDynamics ( int page, boolean append ) {
        // The page number passes unchanged to whichever branch runs. For example, getDynamics(2,
        // true) calls appendDynamics(2), and getDynamics(1, false) calls refreshDynamics(1).
        if ( append ) {
            mData.appendDynamics ( page ) ;
        } else {
            mData.refreshDynamics ( page ) ;
        }
    }

    /**
     * 点赞动态
     * @param dynamic
     * @param position
     */
    public void praiseDynamic ( Dynamic dynamic, int position) {
        // position is returned in onPraiseDynamicSuccess so the view can update that row's count.
        mData.requestPraiseDynamic ( dynamic, position ) ;
    }

    /**
     * 回复动态
     * @param dynamic
     * @param position
     * @param content
     */
    public void sendPostReply ( Dynamic dynamic, int position, String content ) {
        // position comes back in onReplyDynamicSuccess with the new reply count.
        mData.requestReplyPost ( dynamic, position, content ) ;
    }

    /**
     * Unlike the other list presenters, network loss here reports both an append flag and a
     * refresh flag, and both reach the view.
     */
    @Override
    public void onNetworkLosted( boolean append, boolean refresh ) {
        mView.showNoNetworkViews ( append, refresh ) ;
    }

    @Override
    public void onRequestFailure(boolean refresh, BusinessException e) {
        mView.showRequestDynamicsError ( refresh, e ) ;
    }

    /**
     * An empty result goes to showRequestNoMoreArticles, the name IDynamicView uses for this case.
     */
    @Override
    public void onRequestNoData(boolean refresh) {
        mView.showRequestNoMoreArticles ( refresh ) ;
    }

    @Override
    public void onRequestSuccess(List<Dynamic> dynamics, boolean hasMore, boolean refresh) {
        mView.showDynamicsListView ( dynamics, hasMore, refresh ) ;
    }

    @Override
    public void onPraiseDynamicFailure( BusinessException e ) {
        mView.showPraiseDynamicFailureViews ( e ) ;
    }

    @Override
    public void onPraiseDynamicSuccess( int position, int praiseNum ) {
        mView.showPraiseDynamicSuccessViews ( position, praiseNum ) ;
    }

    /**
     * Reply success carries only the position and replyNum; unlike DynamicDetailPresenter, no
     * DynamicReply object comes back.
     */
    @Override
    public void onReplyDynamicSuccess(int position, int replyNum) {
        mView.showReplyDynamicSuccessViews ( position, replyNum ) ;
    }

    @Override
    public void onReplyDynamicFailure(BusinessException businessException) {
        mView.showReplyDynamicFailureViews ( businessException ) ;
    }
}
