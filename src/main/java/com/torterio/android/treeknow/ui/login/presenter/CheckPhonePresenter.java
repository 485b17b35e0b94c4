/*
 * Drives the phone-check step of password recovery. The view asks for an SMS code or submits a
 * phone number with a code, and the presenter passes these to CheckPhoneData. That object reports
 * back through the callback methods, and each one calls exactly one view method. The presenter
 * keeps no state of its own beyond the view, the data object built in the constructor and the
 * active handle it passes to that object.
 */
package com.torterio.android.treeknow.ui.login.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.login.data.CheckPhoneData;
import com.torterio.android.treeknow.ui.login.view.ICheckPhoneView;

public class CheckPhonePresenter implements BasePresenter, CheckPhoneData.CheckPhoneCallback {
    private ActivityFragmentActive mActive;
    private CheckPhoneData mData;
    private ICheckPhoneView mView;

    public CheckPhonePresenter(ICheckPhoneView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        this.mData = new CheckPhoneData(this, active);
    }

    public void getSMSCode(String phone) {
        this.mData.requestSMSCode(phone);
    }

    public void checkUserPhone(String phone, String smsCode) {
        this.mData.verifySMSCode(phone, smsCode);
    }

    @Override
    public void onSMSCodeRequestHandled(Integer codeId, BusinessException exception) {
        this.mView.showRequestSmsCodeResult(exception);
    }

    @Override
    public void onSMSCodeIncorrect(BusinessException exception) {
        this.mView.showSmsCodeVerifiedFailure(exception);
    }

    @Override
    public void onUserPhoneRegisted(String phone) {
        this.mView.showChangePwdViews(phone);
    }

    @Override
    public void onCheckUserPhoneFailure(int errorCode,BusinessException exception) {
        this.mView.showCheckPhoneFailure(errorCode,exception);
    }
}
