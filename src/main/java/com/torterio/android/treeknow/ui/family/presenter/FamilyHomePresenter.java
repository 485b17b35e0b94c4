/*
 * Drives the family home screen. getFamilyInfo reads the current user's id from UserManager and
 * asks FamilyHomeData for that user's families. The four data callbacks map one to one onto view
 * states: no network, a failed request, no result, and a list of families.
 */
package com.torterio.android.treeknow.ui.family.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.family.data.FamilyHomeData;
import com.torterio.android.treeknow.ui.family.model.Family;
import com.torterio.android.treeknow.ui.family.view.IFamilyHomeView;

import java.util.List;

public class FamilyHomePresenter implements BasePresenter, FamilyHomeData.FamilyHomeCallback {
	
	private IFamilyHomeView mView;
	private ActivityFragmentActive mActive;
	private FamilyHomeData mData;
	
	public FamilyHomePresenter(IFamilyHomeView view, 
					ActivityFragmentActive active) {
		mView = view;
		mActive = active;
		mData = new FamilyHomeData(this, mActive);
	}
	
	public void getFamilyInfo() {
		// getUser() is used without a check, so a user must be set before this runs.
		int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
		mData.requestFamilyInfo(userId);
	}
	
	@Override
	public void onNetworkError() {
		mView.showNoNetworkViews();
	}

	@Override
	public void onRequestFailure(BusinessException exception) {
		mView.showRequestFamilyError(exception);
	}

	@Override
	public void onRequestNotResult() {
		mView.showNoRequestResultViews();
	}

	@Override
	public void onRequestSuccess(List<Family> families) {
		mView.showFamilyView(families);
	}

}
