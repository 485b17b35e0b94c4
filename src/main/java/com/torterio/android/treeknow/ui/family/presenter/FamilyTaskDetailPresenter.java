/*
 * Relays the task detail screen's requests to FamilyTaskDetailData and routes each of its
 * callbacks straight to the matching IFamilyTaskDetailView method, adding no logic of its own. The
 * view calls getFamilyTaskDetail, deleteFamilyTask or doFamilyTask with a task id. The data
 * object, built in the constructor with this presenter as its callback target, reports back
 * through the overridden methods. Completing a task also needs the signed-in user's id, which is
 * read from UserManager at call time.
 */
package com.torterio.android.treeknow.ui.family.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.family.data.FamilyTaskDetailData;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.ui.family.view.IFamilyTaskDetailView;
import com.torterio.android.treeknow.ui.register.model.User;

/*** 亲情任务详情 */

public class FamilyTaskDetailPresenter implements BasePresenter, FamilyTaskDetailData.FamilyTaskDetailCallback{

    private IFamilyTaskDetailView mView;
    private FamilyTaskDetailData mData;
    private ActivityFragmentActive mActive;

    public FamilyTaskDetailPresenter(IFamilyTaskDetailView view, ActivityFragmentActive active){
        mView = view;
        mActive = active;
        // The data layer gets the same active holder as the view, and this presenter as the
        // receiver of every result.
        mData = new FamilyTaskDetailData(mActive, this);
    }

    // 获取亲情任务详情
    public void getFamilyTaskDetail(int tid){
        mData.requestFamilyTaskDetail(tid);
    }

    // 删除亲情任务
    public void deleteFamilyTask(int tid){
        mData.requestDeleteFamilyTask(tid);
    }

    // 完成任务
    public void doFamilyTask(int tid){
        // The user is looked up on each call rather than kept in a field, so completing a task
        // relies on a signed-in user being present at that moment.
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        mData.requestDoFamilyTask(user.getId(), tid);
    }

    @Override
    public void onNetworkError(boolean isGet) {
        // The flag from the data layer is passed on unchanged, so the view decides which request
        // the network error belongs to.
        mView.showNetworkErrorView(isGet);
    }

    @Override
    public void onRequestFamilyTaskDetailFailure(BusinessException exception) {
        mView.showFamilyTaskDetailFailureView(exception);
    }

    @Override
    public void onRequestFamilyTaskDetailSuccess(FamilyTask task) {
        mView.showFamilyTaskDetailSuccessView(task);
    }

    @Override
    public void onDeleteFamilyTaskSuccess() {
        mView.showDeleteFamilyTaskSuccessView();
    }

    @Override
    public void onDeleteFamilyTaskFailure(BusinessException exception) {
        mView.showDeleteFamilyTaskFailureView(exception);
    }

    @Override
    public void onDoFamilyTaskFailure(BusinessException exception) {
        mView.showDoFamilyTaskFailureView(exception);
    }


}
