/*
 * Presenter for the family message list. getFamilyMessages asks FamilyMessageData for a page of
 * the current user's messages, with isAppend telling a fresh load from loading more. joinFamily
 * and mergeFamily each answer a single message. The user id is read from UserManager on each call,
 * and callbacks are forwarded unchanged to IFamilyMessageView.
 */
package com.torterio.android.treeknow.ui.family.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.family.data.FamilyMessageData;
import com.torterio.android.treeknow.ui.family.model.FamilyMessage;
import com.torterio.android.treeknow.ui.family.view.IFamilyMessageView;

import java.util.List;

public class FamilyMessagePresenter implements BasePresenter, FamilyMessageData.FamilyMessageCallback {
	
	private IFamilyMessageView mView;
	private ActivityFragmentActive mActive;
	private FamilyMessageData mData;
	
	public FamilyMessagePresenter(IFamilyMessageView view, 
							ActivityFragmentActive active) {
		mView = view;
		mActive = active;
		mData = new FamilyMessageData(this, mActive);
	}
	
	public void getFamilyMessages(boolean isAppend) {
		// isAppend is not stored here; the data layer returns it with each callback, so the view
		// can tell which kind of load a result answers.
		int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
		mData.requestFamilyMessages(userId, isAppend);
	}
	
	public void joinFamily(int position, int messageId, int status) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
		// messageId and status pass through as given. Join and merge use the same argument
		// order.
		mData.requestJoinFamily(position, userId, messageId, status);
	}
	
	public void mergeFamily(int position, int messageId, int status) {
		int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
		mData.requestMergeFamily(position, userId, messageId, status);
	}
	
	/**
	 * isLoadData comes only from the data layer. This presenter never supplies it.
	 */
	@Override
	public void onNetworkError(boolean isAppend, boolean isLoadData) {
		mView.showNoNetworkViews(isAppend, isLoadData);
	}

	@Override
	public void onRequestNoFamilyMessages(boolean isAppend) {
		mView.showNoFamilyMessageView(isAppend);
	}

	@Override
	public void onRequestFamilyMessageFailure(boolean isAppend,
			BusinessException exception) {
		mView.showFamilyMessageFailureView(isAppend, exception);
	}

	@Override
	public void onRequestFamilyMessageSuccess(List<FamilyMessage> messages,
			boolean isLastPage, boolean isAppend) {
		// isLastPage passes through untouched, since the presenter keeps no paging state of its
		// own.
		mView.showFamilyMessageSuccessView(messages, isLastPage, isAppend);
	}

	@Override
	public void onRequestJoinFamilyFailure(BusinessException exception) {
		// Unlike the success callback, the failure callback carries no position.
		mView.showJoinFamilyFailureView(exception);
	}

	/**
	 * The view receives the list position of the message that was joined.
	 */
	@Override
	public void onRequestJoinFamilySuccess(int position) {
		mView.showJoinFamilySuccessView(position);
	}

}
