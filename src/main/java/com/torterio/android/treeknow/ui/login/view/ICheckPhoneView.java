/*
 * Callbacks a screen implements to show SMS-code requests and code-check failures, and to open the
 * password-change step once the phone is accepted.
 */
package com.torterio.android.treeknow.ui.login.view;

import com.torterio.android.treeknow.exception.BusinessException;

public interface ICheckPhoneView {
    void showChangePwdViews(String phone);

    void showRequestSmsCodeResult(BusinessException exception);

    void showSmsCodeVerifiedFailure(BusinessException exception);

    void showCheckPhoneFailure(int register,BusinessException exception);
}
