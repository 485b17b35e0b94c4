/*
 * Connects the create-member screen to CreateFamilyMemberData. Both request methods read the
 * current user's id from UserManager at call time and pass it down with the view's arguments.
 * Every data callback is forwarded unchanged to a matching ICreateFamilyMemberView method, and a
 * single onNetworkError serves both the create and the merge request.
 */
package com.torterio.android.treeknow.ui.family.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.family.data.CreateFamilyMemberData;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.view.ICreateFamilyMemberView;

public class CreateFamilyMemberPresenter implements BasePresenter,
		CreateFamilyMemberData.CreateFamilyMemberCallback {

	private ICreateFamilyMemberView mView;
	private ActivityFragmentActive mActive;
	private CreateFamilyMemberData mData;

	public CreateFamilyMemberPresenter(ICreateFamilyMemberView view,
			ActivityFragmentActive active) {
		mView = view;
		mActive = active;
		// CreateFamilyMemberData takes the active object first and the callback second, the
		// reverse of the other presenters here.
		mData = new CreateFamilyMemberData(mActive, this);
	}

	public void createFamilyMember(int fid, String surname, String name,
			String phone, int generationCode, int spouse) {
		// getUser() is used without a check, so UserManager must hold a user before this is
		// called.
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		mData.requestCreateFamilyMember(fid, userId, surname, name, phone,
				generationCode, spouse);
	}

	public void sendFamilyMergeRequest(int fid, int toLinkId, int toLinkFamilyId) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser()
				.getId();
		// userId comes before fid here, while requestCreateFamilyMember takes fid first.
		mData.requestFamilyMerge(userId, fid, toLinkId, toLinkFamilyId);
	}

	@Override
	public void onNetworkError() {
		mView.showNetworkErrorView();
	}

	/**
	 * toLinkId and toLinkFamilyId pass to the view exactly as the data layer reported them.
	 */
	@Override
	public void onCreateFamilyFailure(BusinessException e, int toLinkId,
			int toLinkFamilyId) {
		mView.showCreateFamilyFailureView(e, toLinkId, toLinkFamilyId);
	}

	@Override
	public void onCreateFamilySuccess(FamilyMember member) {
		mView.showCreateFamilySuccessView(member);
	}

	@Override
	public void onMergeFamilyFailure(BusinessException e) {
		mView.showMergeFamilyFailureView(e);
	}

	@Override
	public void onMergeFamilySuccess() {
		mView.showMergeFamilySuccessView();
	}

}
