/*
 * Connects the user details view to UserDetailsData: the constructor creates the data object with
 * this presenter as its callback, the three public methods start requests, and each callback
 * method passes its result unchanged to the one matching IUserDetailsView method.
 */
package com.torterio.android.treeknow.ui.user.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.user.data.UserDetailsData;
import com.torterio.android.treeknow.ui.user.view.IUserDetailsView;

public class UserDetailsPresenter implements BasePresenter, UserDetailsData.UserDetailCallback {
    private IUserDetailsView mView;
    private ActivityFragmentActive mActivie;

    private UserDetailsData mData;

    public UserDetailsPresenter(IUserDetailsView view, ActivityFragmentActive active){
        this.mView = view;
        this.mActivie = active;

        this.mData = new UserDetailsData(this, mActivie);
    }

    /**
     * Fills in the follower id from the logged-in user, so it should only be called while a user
     * is logged in; the viewed user's id goes in as uid.
     */
    public void getFriendRelationship(int uid){
        int oid = UserManager.getInstance(mActivie.getContext()).getUser().getId();
        mData.reuqestFrinedRelationship(oid, uid);
    }

    /**
     * The second argument is handed on as the objectId of the Friend record, and is used only when
     * isFriend is true, to delete that record.
     */
    public void changeRelationship(boolean isFriend, String oid, User user){
        mData.requestChangeRelationship(isFriend, oid, user);
    }

    public void getUserDetail(int uid){
        mData.requestUserDetail(uid);
    }

    @Override
    public void onRequestUserDetailFailure(BusinessException e) {
        mView.showGetUserDetailFailure(e);
    }

    @Override
    public void onRequestUserDetailSuccess(User user) {
        mView.showUserDetailView(user);
    }

    @Override
    public void onRequestRelationshipFailure(BusinessException e) {
        mView.showQueryRelationshipFailureViews(e);
    }

    /**
     * fid is null when the query found no record.
     */
    @Override
    public void onRequestRelationshipSuccess(boolean isFriend, String fid) {
        mView.showRelationshipViews(isFriend, fid);
    }

    @Override
    public void onNetworkLosted() {
        mView.showNoNetworkViews();
    }

    @Override
    public void onDeleteFriendSuccess() {
        mView.showDeleteFriendSuccessView();
    }

    @Override
    public void onDeleteFriendFailure(BusinessException e) {
        mView.showDeleteFriendFailureView(e);
    }

    @Override
    public void onAddFriendFailure(BusinessException e) {
        mView.showAddFriendFailureView(e);
    }

    @Override
    public void onAddFriendSuccess(String fid) {
        mView.showAddFriendSuccessView(fid);
    }

}
