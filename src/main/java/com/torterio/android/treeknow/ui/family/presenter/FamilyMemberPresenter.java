package com.torterio.android.treeknow.ui.family.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.family.data.FamilyMemberData;
import com.torterio.android.treeknow.ui.family.model.Family;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.model.FamilyMemberGroup;
import com.torterio.android.treeknow.ui.family.view.IFamilyMemberView;

import java.util.List;

/**
 * Adds the signed-in user's id to each family-member action and maps each data-layer result to the
 * matching view method.
 */
public class FamilyMemberPresenter implements BasePresenter,
		FamilyMemberData.FamilyMemberCallback {

	private IFamilyMemberView mView;
	private ActivityFragmentActive mActive;
	private FamilyMemberData mData;

	public FamilyMemberPresenter(IFamilyMemberView view,
			ActivityFragmentActive active) {
		mView = view;
		mActive = active;
		mData = new FamilyMemberData(this, mActive);
	}

	/**
	 * honoraryUserId is a string and passes through unchanged.
	 */
	public void createFamily(String name, String honoraryUserId,
			int isChieftain) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		mData.requestCreateFamily(userId, "", name, honoraryUserId, isChieftain);
	}

	public void getFamilyMembers(int fid) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		mData.requestFamilyMembers(userId, fid);
	}

	public void applyFamilyChief(boolean isChief, boolean isHonoraryChief,
			int fid) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		// Yes is sent as 1 and no as 2, not 0. The success callback turns only 1 back into true.
		int applyChief = isChief ? 1 : 2;
		int applyHonoraryChief = isHonoraryChief ? 1 : 2;
		mData.requestApplyFamilyChief(userId, applyChief, applyHonoraryChief,
				fid);
	}

	public void exitFamily(int fid) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		mData.requestExitFamily(userId, fid);
	}

	/**
	 * The current user is the sender. The receiver id is a string.
	 */
	public void resendFamilyInviteMessage(int fid, String receiberUserId) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		mData.requestInviteFamilyMember(userId, fid, receiberUserId);
	}
	
	public void sendFamilyMergeRequest(int targetFid, int fid, int createFid) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		mData.requestFamilyMerge(userId, targetFid, fid, createFid);
	}

	@Override
	public void onCreateFamilyNetworkError() {
		mView.showCreateFamilyNetworkErrorView();
	}

	@Override
	public void onCreateFamilyFailure(BusinessException e) {
		mView.showCreateFamilyFailureView(e);
	}

	@Override
	public void onCreateFamilySuccess(Family family, String name,
			String honoraryUserId) {
		mView.showCreateFamilySuccessView(family, name, honoraryUserId);
	}

	@Override
	public void onRequestFamilyMembersNetworkError() {
		mView.showGetFamilyMembersNetworkErrorView();
	}

	@Override
	public void onRequestFamilyMembersNoResult() {
		mView.showGetFamilyMembersNoResultView();
	}

	@Override
	public void onRequestFamilyMembersFailure(BusinessException e) {
		mView.showGetFamilyMembersFailureView(e);
	}

	@Override
	public void onRequestFamilyMembersSuccess(
			List<FamilyMemberGroup> memberGroups, FamilyMember user) {
		mView.showGetFamilyMembersSuccessView(memberGroups, user);
	}

	@Override
	public void onRequestApplyFamilyChiefNetworkError() {
		mView.showApplyFamilyChiefNetworkErrorView();
	}

	@Override
	public void onRequestApplyFamilyChiefFailure(BusinessException e) {
		mView.showApplyFamilyChiefFailureView(e);
	}

	@Override
	public void onRequestApplyFamilyChiefSuccess(int isChief,
			int isHonoraryChief) {
		// Any value other than 1, including 2, becomes false for the view.
		mView.showApplyFamilyChiefSuccessView(isChief == 1,
				isHonoraryChief == 1);
	}

	@Override
	public void onExitFamilyNetworkError() {
		mView.showExitFamilyNetworkErrorView();
	}

	@Override
	public void onExitFamilyFailure(BusinessException e) {
		mView.showExitFamilyFailureView(e);
	}

	@Override
	public void onExitFamilySuccess() {
		mView.showExitFamilySuccessView();
	}

	@Override
	public void onFamilyInviteSentSuccess() {
		mView.showFamilyInviteSentSuccessView();
	}

	/**
	 * fid and createFid from the failed invite return to the view unchanged.
	 */
	@Override
	public void onFamilyInviteSentFailure(BusinessException e, int fid, int createFid) {
		mView.showFamilyInviteSentFailureView(e, fid, createFid);
	}

	@Override
	public void onMergeFamilyNetworkError() {
		mView.showMergeFamilyNetworkErrorView();
	}

	@Override
	public void onMergeFamilySuccess() {
		mView.showMergeFamilySuccessView();
	}

	@Override
	public void onMergeFamilyFailure(BusinessException e) {
		mView.showMergeFamilyNetworkFailureView(e);
	}

}
