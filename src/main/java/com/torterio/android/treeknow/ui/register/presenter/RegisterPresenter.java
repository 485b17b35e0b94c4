/*
 * Sits between an IRegisterView and RegisterData. Requests from the view go straight to
 * RegisterData. RegisterData reports back through the RegisterCallback methods this class
 * implements, and each result is forwarded unchanged to the view. The view drives the order:
 * getSMSCode, then verifySmsCode, then registe once verification succeeds; this class does not
 * check that order itself.
 */
package com.torterio.android.treeknow.ui.register.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.register.data.RegisterData;
import com.torterio.android.treeknow.ui.register.view.IRegisterView;

public class RegisterPresenter implements BasePresenter, RegisterData.RegisterCallback {

    private RegisterData mData;
    private IRegisterView mView;
    private ActivityFragmentActive mActive;

    public RegisterPresenter(IRegisterView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        // RegisterData gets this presenter as its callback, which is how its asynchronous results
        // come back here.
        mData = new RegisterData(this, active);
    }

    public void getSMSCode(String phone) {
        mData.requestSMSCode(phone);
    }

    @Override
    public void onRegisterHandled(boolean isRegistered) {
        mView.showRegisterResult(isRegistered);
    }

    @Override
    public void onSMSCodeRequestHandled(Integer smsId, BusinessException bException) {
        mView.showRequestSMSCodeResult(smsId, bException);
    }

    @Override
    public void onSMSCodeVerified(BusinessException bException) {
        mView.showVerifySMSCodeResult(bException);
    }

    public void verifySmsCode(String phone, String smsCode) {
        mData.verifySMSCode(phone, smsCode);
    }

    public void registe(String phone, String pwd) {
        mData.registeAccount(phone, pwd);
    }
}
