/*
 * Callbacks the login screen implements to show login results, SMS-code outcomes and the avatar
 * found for a recently used account.
 */
package com.torterio.android.treeknow.ui.login.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.prefs.model.RecentUser;

public interface ILoginView {
    void showLoginFailure(BusinessException exception);

    void showLoginSuccess();

    void showRecentUserHeadView(RecentUser user);

    void showRequestSmsCodeResult(BusinessException exception);

    void showSmsCodeVerifiedFailure(BusinessException exception);
}
