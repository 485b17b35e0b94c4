/*
 * Callbacks for the reset flow's three stages (requesting an SMS code, checking it, setting the
 * new password), each reporting success, or failure with a BusinessException.
 */
package com.torterio.android.treeknow.ui.settings.view;

import com.torterio.android.treeknow.exception.BusinessException;

public interface IResetPwdView {
    void showSmsCodeInputViews();
    void showRequestSmsCodeFailureViews(BusinessException e);
    void showSmsCodeCheckedOkViews();
    void showSmsCodeCheckedFailureViews(BusinessException e);
    void showResetPwdSuccessViews();
    void showResetPwdFailureViews(BusinessException e);
}
