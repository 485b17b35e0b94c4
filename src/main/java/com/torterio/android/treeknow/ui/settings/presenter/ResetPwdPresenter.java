/*
 * Passes the three reset-password steps from the view to ResetPwdData and maps each of its six
 * callbacks to one view method. The presenter keeps no state between steps and does not check that
 * a code was requested or verified before resetPassword. The view therefore has to call
 * getSmsCode, checkSmsCode and resetPassword in that order.
 */
package com.torterio.android.treeknow.ui.settings.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.settings.data.ResetPwdData;
import com.torterio.android.treeknow.ui.settings.view.IResetPwdView;

/**
 * <p><b>Package:</b> com.torterio.android.treeknow.ui.settings.presenter </p>
 * <p><b>Project:</b> TreeKnow </p>
 * <p><b>Classname:</b> ResetPwdPresenter </p>
 * <p><b>Description:</b> 业务逻辑处理类 </p>
 */
public class ResetPwdPresenter implements BasePresenter, ResetPwdData.ResetPwdCallback {

    private IResetPwdView mView;
    private ActivityFragmentActive mActive;
    private ResetPwdData mData;

    public ResetPwdPresenter(IResetPwdView view, ActivityFragmentActive activity) {
        this.mView = view;
        this.mActive = activity;
        this.mData = new ResetPwdData(this, this.mActive);
    }

    public void getSmsCode(String phone) {
        mData.requestSmsCode(phone);
    }

    public void checkSmsCode(String phone, String code) {
        mData.checkSmsCode(phone, code);
    }

    /**
     * objectId selects the User row to overwrite; newPwd is passed as plain text and hashed in
     * ResetPwdData.
     */
    public void resetPassword(String objectId, String newPwd) {
        mData.requestResetPassword(objectId, newPwd);
    }

    @Override
    public void onRequestSmsCodeSuccess() {
        // A successful send moves the view on to entering the code.
        mView.showSmsCodeInputViews();
    }

    @Override
    public void onRequestSmsCodeFailure(BusinessException e) {
        mView.showRequestSmsCodeFailureViews(e);
    }

    @Override
    public void onSmsCodeCheckedOk() {
        // Only after this should the view offer the new-password step, since the data layer does
        // not enforce it.
        mView.showSmsCodeCheckedOkViews();
    }

    @Override
    public void onSmsCodeCheckedFailure(BusinessException e) {
        mView.showSmsCodeCheckedFailureViews(e);
    }

    @Override
    public void onResetPwdSuccess() {
        mView.showResetPwdSuccessViews();
    }

    @Override
    public void onResetPwdFailure(BusinessException e) {
        mView.showResetPwdFailureViews(e);
    }
}
