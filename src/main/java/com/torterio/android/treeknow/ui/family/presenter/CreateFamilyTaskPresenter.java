/*
 * Passes a new family task from ICreateFamilyTaskView to CreateFamilyTaskData and sends each data
 * callback back to the matching view method. Unlike the other family presenters, it adds no user
 * id: the request carries only the fid and task fields the view supplies.
 */
package com.torterio.android.treeknow.ui.family.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.family.data.CreateFamilyTaskData;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.ui.family.view.ICreateFamilyTaskView;

public class CreateFamilyTaskPresenter implements BasePresenter, CreateFamilyTaskData.CreateFamilyTaskCallback {
	
	private ICreateFamilyTaskView mView;
	private ActivityFragmentActive mActive;
	private CreateFamilyTaskData mData;
	
	public CreateFamilyTaskPresenter(ICreateFamilyTaskView view,
			ActivityFragmentActive active) {
		mView = view;
		mActive = active;
		mData = new CreateFamilyTaskData(this, mActive);
	}
	
	public void createFamilyTask(int fid, String title, String imgUrl, 
			String content, long start_time, long end_time) {
		// start_time and end_time go through as given, with no checks or conversions here.
		mData.requestCreateFamilyTask(fid, title, imgUrl, content, start_time, end_time);
	}

	@Override
	public void onNetworkError() {
		mView.showNetworkErrorView();
	}

	@Override
	public void onPostFamilyTaskFailure(BusinessException exception) {
		mView.showPostFamilyTaskFailureView(exception);
	}

	@Override
	public void onPostFamilyTaskSuccess(FamilyTask task) {
		mView.showPostFamilyTaskSuccessView(task);
	}

}
