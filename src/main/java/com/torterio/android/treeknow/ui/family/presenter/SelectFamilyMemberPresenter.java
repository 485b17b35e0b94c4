/*
 * Fetches the signed-in user's family members for a member picker. getFamilyMembers reads the user
 * id from UserManager and asks SelectFamilyMemberData to load them. That data object is built in
 * the constructor with this presenter as its callback target. The four outcomes (network error,
 * request failure, no members, and a member list) are each forwarded to the matching
 * ISelectFamilyMemberView method with no filtering or transformation.
 */
package com.torterio.android.treeknow.ui.family.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.family.data.SelectFamilyMemberData;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.view.ISelectFamilyMemberView;

import java.util.List;

public class SelectFamilyMemberPresenter implements BasePresenter, SelectFamilyMemberData.SelectFamilyMemberCallback{

    private ISelectFamilyMemberView mView;
    private SelectFamilyMemberData mData;
    private ActivityFragmentActive mActive;

    public SelectFamilyMemberPresenter(ISelectFamilyMemberView view, ActivityFragmentActive active){
        mView = view;
        mActive = active;
        mData = new SelectFamilyMemberData(this, mActive);
    }

    // 获取家庭成员
    public void getFamilyMembers(){
        int uid = UserManager.getInstance(mActive.getContext()).getUser().getId();
        // The user id is fetched on every call, so a reload after a user change queries the new
        // user's families.
        mData.requestFamilyMembers(uid);
    }

    @Override
    public void onNetworkError() {
        mView.showNetworkErrorView();
    }

    @Override
    public void onRequestFamilyMemberFailure(BusinessException exception) {
        mView.showFamilyMemberFailureView(exception);
    }

    @Override
    public void onNoFamilyMembers() {
        // Having no members is its own outcome, separate from failure, so the view can show an
        // empty state rather than an error.
        mView.showNoFamilyMembersView();
    }

    @Override
    public void onRequestFamilyMemberSuccess(List<FamilyMember> data) {
        mView.showFamilyMemberSuccessView(data);
    }

}
