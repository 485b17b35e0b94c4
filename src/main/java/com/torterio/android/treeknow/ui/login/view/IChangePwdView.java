/*
 * Callbacks a screen implements to show the outcome of a password change.
 */
package com.torterio.android.treeknow.ui.login.view;

import com.torterio.android.treeknow.exception.BusinessException;

public interface IChangePwdView {
    void showChangePwdFailure(BusinessException exception);

    void showChangePwdSuccess();
}
