/*
 * Presenter for the followed-users list. getFriends asks FriendData for the current user's
 * friends, changeRelationship adds or removes one, and FriendData calls back here. Unlike the
 * other callbacks, the friend-list success builds a FriendPinyinBean from each nickname before
 * handing both lists to IFriendsView.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.FriendData;
import com.torterio.android.treeknow.ui.forum.model.Friend;
import com.torterio.android.treeknow.ui.forum.model.FriendPinyinBean;
import com.torterio.android.treeknow.ui.forum.view.IFriendsView;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注者Presentent
 */

public class FriendsPresenter implements BasePresenter, FriendData.FriendsDataCallback {

    private IFriendsView mView ;                // 关注者视图
    private ActivityFragmentActive mActive ;
    private FriendData mData ;                  // 关注者查询类

    /**
     * 构造方法
     * @param mView   视图层
     * @param mActive 页面片段
     */
    public FriendsPresenter ( IFriendsView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        // The presenter registers itself as the callback, so both list and relationship results
        // come back to this class.
        this.mData = new FriendData ( this, this.mActive ) ;
    }

    /**
     * 获取关注者
     */
    public void getFriends ( ) {
        // The user id is read from UserManager on every call. If getUser() returns null here, this
        // line throws NullPointerException, so call it only while UserManager holds a user.
        mData.requestFriends ( UserManager.getInstance ( mActive.getContext() ).getUser().getId() ) ;
    }

    /**
     * 关注变动
     * @param position
     * @param action
     * @param friend
     */
    public void changeRelationship ( int position, boolean action, Friend friend ) {
        // action is passed through unchanged, and FriendData decides which value adds and which
        // deletes. Each outcome has its own callbacks: onAddFriend... or onDeleteFriend....
        mData.requestChangeRelationship ( position, action, friend ) ;
    }

    @Override
    public void onNetworkLosted() {
        mView.showNoNetworkViews ( ) ;
    }

    @Override
    public void onRequestFriendsFailure(BusinessException e) {
        mView.showFriendErrorView ( e ) ;
    }

    @Override
    public void onRequestFriendsNoData() {
        mView.showNoFriendView ( ) ;
    }

    @Override
    public void onRequestFriendsSuccess(List<Friend> friends) {
        // One bean is built per Friend, in the same order, so index i in both lists refers to the
        // same friend; for example, 3 friends give 3 beans. An empty list gives an empty name
        // list, while a null list throws NullPointerException in the loop.
        List<FriendPinyinBean> mFriendNames = new ArrayList<>() ;
        for ( Friend f : friends ) {
            mFriendNames.add( new FriendPinyinBean( f.getNickname() ) ) ;
        }
        mView.showFriendListView ( friends, mFriendNames ) ;
    }

    @Override
    public void onDeleteFriendSuccess( int position ) {
        // Only the position is reported on delete, so the view removes that row itself.
        mView.showDeleteFriendSuccessView ( position ) ;
    }

    @Override
    public void onDeleteFriendFailure( BusinessException e ) {
        mView.showDeleteFriendFailureView ( e ) ;
    }

    @Override
    public void onAddFriendFailure( BusinessException e ) {
        mView.showAddFriendFailureView ( e );
    }

    @Override
    public void onAddFriendSuccess( int position, String objectId) {
        // The objectId from the add is given to the view together with the row position.
        mView.showAddFriendSuccessView ( position, objectId ) ;
    }
}
