/*
 * Links the change-password view to ChangePwdData by supplying the signed-in user's id and
 * forwarding the outcome to the view. The presenter registers itself as ChangePwdCallback, so
 * success and every failure case from the data layer arrive at the two methods below.
 */
package com.torterio.android.treeknow.ui.settings.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.settings.data.ChangePwdData;
import com.torterio.android.treeknow.ui.settings.view.IChangePwdView;

/**
 * <p><b>Package:</b> com.torterio.android.treeknow.ui.settings.presenter </p>
 * <p><b>Project:</b> TreeKnow </p>
 * <p><b>Classname:</b> ChangePwdPresenter </p>
 * <p><b>Description:</b> 业务逻辑处理类 </p>
 */
public class ChangePwdPresenter implements BasePresenter, ChangePwdData.ChangePwdCallback {

    private IChangePwdView mView;
    private ActivityFragmentActive mActive;
    private ChangePwdData mData;

    public ChangePwdPresenter(IChangePwdView view, ActivityFragmentActive activity) {
        this.mView = view;
        this.mActive = activity;
        this.mData = new ChangePwdData(this, this.mActive);
    }

    public void changeUserPassword(String oldPwd, String newPwd) {
        // Needs a current user in UserManager, since getUser().getId() is called without a check.
        // The value sent is that user's id field, which the query matches against the id column.
        mData.requestChangePassword(UserManager.getInstance(mActive.getContext()).getUser().getId(), oldPwd, newPwd);
    }

    @Override
    public void onChangePwdSuccess() {
        mView.showChangePwdSuccessViews();
    }

    @Override
    public void onChangePwdFailure(BusinessException e) {
        // e carries either a resource message or the wrapped Bmob error; the view decides how to
        // show it.
        mView.showChangePwdFailureViews(e);
    }
}
