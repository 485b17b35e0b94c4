/*
 * Loads family task lists page by page for the task list view. getFamilyTasks adds the signed-in
 * user's id to the family id, task type and append flag, then hands them to FamilyTaskListData.
 * That data object is built in the constructor with this presenter as its callback target. Each of
 * the four callbacks is forwarded unchanged to the IFamilyTaskListView method with the same shape,
 * so all paging decisions stay in the data layer and the view.
 */
package com.torterio.android.treeknow.ui.family.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.family.data.FamilyTaskListData;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.ui.family.view.IFamilyTaskListView;

import java.util.List;

/*** 亲情任务处理 */

public class FamilyTaskListPresenter implements BasePresenter, FamilyTaskListData.FamilyTaskListCallback{

    private IFamilyTaskListView mView;
    private FamilyTaskListData mData;
    private ActivityFragmentActive mActive;

    public FamilyTaskListPresenter(IFamilyTaskListView view, ActivityFragmentActive active){
        mView = view;
        mActive = active;
        mData = new FamilyTaskListData(this, mActive);
    }

    // 获取亲情任务列表
    public void getFamilyTasks(int fid, int type, boolean isAppend){
        // The user id is read at call time, so every page request carries whoever is signed in
        // when it is made.
        int uid = UserManager.getInstance(mActive.getContext()).getUser().getId();
        // The isAppend flag is echoed back in every callback, so the view can tell a refresh from a
        // next-page load.
        mData.requestFamilyTasks(uid, fid, type, isAppend);
    }

    @Override
    public void onNetworkError(boolean isAppend) {
        mView.showNoNetworkViews(isAppend);
    }

    @Override
    public void onRequestFailure(boolean isAppend, BusinessException exception) {
        mView.showRequestTaskError(isAppend, exception);
    }

    @Override
    public void onRequestNoData(boolean isAppend) {
        // No data is reported apart from failure and success, so the view can show an empty state
        // or an end-of-list state depending on isAppend.
        mView.showRequestNoMoreTasks(isAppend);
    }

    @Override
    public void onRequestSuccess(List<FamilyTask> data, boolean isLastPage, boolean isAppend) {
        // isLastPage comes from the data layer and lets the view stop offering further pages.
        mView.showTaskListView(data, isLastPage, isAppend);
    }

}
