/*
 * Loads the family members for one user id in a single GET request and reports the result through
 * SelectFamilyMemberCallback. The request goes through HttpManager, and its HttpConnectCallback
 * passes every outcome to runOnUIThread before calling back. Nothing is paged or kept between
 * calls, so each call starts a fresh request.
 */
package com.torterio.android.treeknow.ui.family.data;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.http.HttpConnectCallback;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.http.HttpRequestEntry;
import com.torterio.android.treeknow.http.HttpResponseEntry;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;

import java.util.List;

public class SelectFamilyMemberData extends BaseData {

	public interface SelectFamilyMemberCallback {
		public void onNoFamilyMembers();

		public void onRequestFamilyMemberSuccess(List<FamilyMember> members);

		public void onRequestFamilyMemberFailure(BusinessException exception);

		public void onNetworkError();
	}

	private SelectFamilyMemberCallback mCallback;
	private ActivityFragmentActive mActive;
	
	public SelectFamilyMemberData(SelectFamilyMemberCallback callback,
			ActivityFragmentActive active) {
		mCallback = callback;
		mActive = active;
	}
	
	/**
	 * uid is the only parameter sent, turned into text by string concatenation.
	 */
	public void requestFamilyMembers(int uid) {
		HttpRequestEntry requestEntry = new HttpRequestEntry();
		requestEntry.setMethod(HttpRequestEntry.Method.GET);
		requestEntry.setUrl("http://server.example/api/5b91d6dadcf74");
		requestEntry.addRequestParam("uid", uid + "");

		HttpManager.getInstance(mActive.getContext())
				.sendHttpRequest(mActive, requestEntry, FamilyMember.class,
						new HttpConnectCallback() {

							@Override
							public void onRequestOk(HttpResponseEntry response) {
								final List<FamilyMember> families = (List<FamilyMember>) response
										.getData();
								runOnUIThread(new Runnable() {

									@Override
									public void run() {
										// An empty list goes to onNoFamilyMembers instead of the
										// success callback, so the success handler only ever sees
										// at least one member.
										if (families.size() == 0) {
											mCallback.onNoFamilyMembers();
										} else {
											mCallback.onRequestFamilyMemberSuccess(families);
										}
									}
								});
							}

							@Override
							public void onRequestFailure(final HttpError error) {
								runOnUIThread(new Runnable() {

									@Override
									public void run() {
										// Only NETWORK_ERROR reaches onNetworkError. Every other
										// error code is wrapped in a new BusinessException whose
										// message comes from the HttpError's getMessage().
										if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
											mCallback.onNetworkError();
										} else {
											BusinessException exception = new BusinessException();
											exception.setMessage(error.getMessage());
											mCallback.onRequestFamilyMemberFailure(exception);
										}
									}
								});
							}
						});
	}
	
}
