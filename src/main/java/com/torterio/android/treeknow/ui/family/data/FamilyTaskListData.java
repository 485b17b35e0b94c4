/*
 * Fetches one page of a family's task list over HTTP and reports the result through
 * FamilyTaskListCallback. requestFamilyTasks builds a GET request and HttpManager sends it. The
 * anonymous HttpConnectCallback passes each outcome to runOnUIThread before choosing a callback
 * method. Paging state lives in mLastId, the id of the last task received. A fresh load clears it
 * and an append sends it as page_id, so an append only continues the list after an earlier request
 * has returned tasks.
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
import com.torterio.android.treeknow.ui.family.model.FamilyTask;

import java.util.List;

public class FamilyTaskListData extends BaseData {

	public interface FamilyTaskListCallback {
		public void onRequestSuccess(List<FamilyTask> tasks,
				boolean isAll, boolean isAppend);
		public void onRequestNoData(boolean isAppend);
		public void onRequestFailure(boolean isAppend, BusinessException e);
		public void onNetworkError(boolean isAppend);
	}

	/**
	 * Page length sent to the server, and also the last-page test: a page shorter than this means
	 * no more tasks remain.
	 */
	private final int PAGE_SIZE = 20;

	private FamilyTaskListCallback mCallback;
	private ActivityFragmentActive mActive;
	/**
	 * -1 means no page has arrived yet, and then no page_id parameter is sent.
	 */
	private int mLastId = -1;

	public FamilyTaskListData(FamilyTaskListCallback callback,
			ActivityFragmentActive active) {
		mCallback = callback;
		mActive = active;
	}
	
	public void requestFamilyTasks(int uid, int fid, int type, 
			final boolean isAppend) {
		// A fresh load restarts from the first page; an append keeps the id left by the previous
		// non-empty page.
		if (!isAppend) {
			mLastId = -1;
		}
		
		HttpRequestEntry requestEntry = new HttpRequestEntry();
		requestEntry.setMethod(HttpRequestEntry.Method.GET);
		requestEntry.setUrl("http://server.example/api/5b908586f298b");
		requestEntry.addRequestParam("uid", uid + "");
		requestEntry.addRequestParam("page_size", PAGE_SIZE + "");
		if (mLastId != -1) {
			requestEntry.addRequestParam("page_id", mLastId + "");
		}
		requestEntry.addRequestParam("fid", fid + "");
		requestEntry.addRequestParam("type", type + "");

		HttpManager.getInstance(mActive.getContext())
				.sendHttpRequest(mActive, requestEntry, FamilyTask.class,
						new HttpConnectCallback() {

							@Override
							public void onRequestOk(
									HttpResponseEntry response) {
								List<FamilyTask> tasks = (List<FamilyTask>) response
										.getData();
								runOnUIThread(new Runnable() {

									@Override
									public void run() {
										// An empty page leaves mLastId as it was, so a later
										// append asks for the same position again.
										if (tasks.size() == 0) {
											mCallback.onRequestNoData(isAppend);
										} else {
											// remember the last id for the next page
											mLastId = tasks.get(tasks.size() - 1)
													.getId();
											// isAll is true when fewer than PAGE_SIZE tasks came
											// back: 13 tasks give true, exactly 20 give false, so
											// a full page always allows one more append, which may
											// come back empty.
											mCallback.onRequestSuccess(tasks,
													tasks.size() < PAGE_SIZE,
													isAppend);
										}
									}
								});
							}

							@Override
							public void onRequestFailure(final HttpError error) {
								runOnUIThread(new Runnable() {

									@Override
									public void run() {
										// NETWORK_ERROR gets its own callback; any other code
										// becomes a BusinessException carrying getErrorMsg().
										// Failures leave mLastId untouched, so retrying an append
										// asks for the same page.
										if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
											mCallback.onNetworkError(isAppend);
										} else {
											BusinessException exception = new BusinessException();
											exception.setMessage(error
													.getErrorMsg());
											mCallback
													.onRequestFailure(isAppend,
															exception);
										}
									}
								});
							}
						});
	}
}
