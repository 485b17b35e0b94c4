/*
 * Outcome callbacks for a password change; failure carries the BusinessException describing the
 * error.
 */
package com.torterio.android.treeknow.ui.settings.view;

import com.torterio.android.treeknow.exception.BusinessException;

public interface IChangePwdView {
    void showChangePwdSuccessViews();
    void showChangePwdFailureViews(BusinessException e);
}
