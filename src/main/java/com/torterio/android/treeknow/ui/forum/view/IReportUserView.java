/*
 * Outcomes of reporting a user, as relayed by ReportUserPresenter.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;

public interface IReportUserView {
    void showReportSuccessViews();
    void showReportFailureViews(BusinessException e);
}
