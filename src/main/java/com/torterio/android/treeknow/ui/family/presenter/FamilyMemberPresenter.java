/*
 * Presenter for the family member screen, covering creating a family, listing members, applying
 * for chieftain roles, leaving, inviting and merging. Each request method reads the current user's
 * id from UserManager and passes it to FamilyMemberData with the view's arguments. Each operation
 * has its own set of callbacks, and each one goes to a view method for that operation, so the view
 * always knows which action a result belongs to.
 */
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
	 * surname and name pass through unchanged; the family name is sent empty.
	 */
	public void createFamily(String surname, String name,
			int category) {
		// Here and in every request method, getUser() must return a user, since its id is read
		// without a check.
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		mData.requestCreateFamily(userId, "", surname, name, category);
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
		// The flags travel as numbers, with true as 1 and false as 2; applyFamilyChief(true,
		// false, 9) sends 1 and 2 for fid 9.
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
	 * The current user is the sender. The receiver is given by phone number, as a string.
	 */
	public void resendFamilyInviteMessage(int fid, String phone) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		mData.requestInviteFamilyMember(userId, fid, phone);
	}
	
	public void sendFamilyMergeRequest(int fid, int toUid, int toFid) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		// userId leads, then the user's own fid, then the target uid and fid.
		mData.requestFamilyMerge(userId, fid, toUid, toFid);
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
	public void onCreateFamilySuccess(Family family, String surname,
			String name) {
		// surname and name come back from the data layer along with the new Family and reach the
		// view unchanged.
		mView.showCreateFamilySuccessView(family, surname, name);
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
		// The extra FamilyMember goes to the view alongside the groups, unchanged.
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
		// Only 1 maps back to true; 2 or any other code reads as false. Success codes (1, 2) reach
		// the view as (true, false), mirroring the encoding in applyFamilyChief.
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
	 * toUid and toFid from the failed invite return to the view unchanged.
	 */
	@Override
	public void onFamilyInviteSentFailure(BusinessException e, int toUid, int toFid) {
		mView.showFamilyInviteSentFailureView(e, toUid, toFid);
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
		// This failure and onMergeFamilyNetworkError lead to two different view methods.
		mView.showMergeFamilyNetworkFailureView(e);
	}

}
