/*
 * Relays a password change from the view to ChangePwdData and sends the outcome back. The
 * constructor creates the data object with this presenter as its callback, and changePassword
 * forwards the request. The data layer then calls onChangePwdSuccess or onChangePwdFailure, and
 * each passes the result to the view.
 */
package com.torterio.android.treeknow.ui.login.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.login.data.ChangePwdData;
import com.torterio.android.treeknow.ui.login.view.IChangePwdView;

public class ChangePwdPresenter implements BasePresenter, ChangePwdData.ChangePwdCallback {
    private ActivityFragmentActive mActive;
    private ChangePwdData mData;
    private IChangePwdView mView;

    public ChangePwdPresenter(IChangePwdView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        this.mData = new ChangePwdData(this, active);
    }

    /**
     * The outcome is not returned here; it comes back only through the two callback methods below.
     */
    public void changePassword(String uid, String pwd) {
        this.mData.changePassword(uid, pwd);
    }

    @Override
    public void onChangePwdFailure(BusinessException exception) {
        this.mView.showChangePwdFailure(exception);
    }

    @Override
    public void onChangePwdSuccess() {
        this.mView.showChangePwdSuccess();
    }
}
