/*
 * Declares how a register screen receives the results of the SMS request, SMS verification and
 * account save steps, where a null exception means success.
 */
package com.torterio.android.treeknow.ui.register.view;

import com.torterio.android.treeknow.exception.BusinessException;

public interface IRegisterView {

    void showRequestSMSCodeResult(Integer smsId, BusinessException e);
    void showVerifySMSCodeResult(BusinessException e);
    void showRegisterResult(boolean isRegistered);
}
