/*
 * Sends a report about a user to ReportUserData and passes the result back to IReportUserView.
 * reportUser forwards the user id, type and content to the data layer. The constructor registers
 * this presenter as the data layer's callback, so the outcome comes back through
 * onReportUserSuccess or onReportUserFailure.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.adapter.ReportUserData;
import com.torterio.android.treeknow.ui.forum.view.IReportUserView;

/**
 * 举报用户的逻辑层
 *
 */
public class ReportUserPresenter implements BasePresenter, ReportUserData.ReportUserCallback {
    private IReportUserView mView;
    private ActivityFragmentActive mActive;
    private ReportUserData mData;
    public ReportUserPresenter(IReportUserView view, ActivityFragmentActive active) {
        mView = view;
        mActive = active;
        // Passing this presenter as the callback is what links requestReportUser to the two
        // callback methods below.
        mData = new ReportUserData(this, active);
    }
    /**
     * 举报用户
     * @param uid
     * @param type
     * @param content
     */
    public void reportUser(int uid, int type, String content) {
        mData.requestReportUser(uid, type, content);
    }

    @Override
    public void onReportUserSuccess() {
        mView.showReportSuccessViews();
    }

    @Override
    public void onReportUserFailure(BusinessException e) {
        mView.showReportFailureViews(e);
    }
}
