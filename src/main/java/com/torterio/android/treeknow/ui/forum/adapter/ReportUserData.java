/*
 * Files a user report as a ReportUser record through Bmob and reports the outcome to a
 * ReportUserCallback. requestReportUser fills the record, saves it asynchronously, and calls
 * either the success method or the failure method, with the Bmob error wrapped in a
 * BusinessException.
 */
package com.torterio.android.treeknow.ui.forum.adapter;

import android.text.TextUtils;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.forum.model.ReportUser;

public class ReportUserData extends BaseData {
    public interface ReportUserCallback {
        void onReportUserSuccess();
        void onReportUserFailure(BusinessException e);
    }

    private ReportUserCallback mCallback;
    private ActivityFragmentActive mActive;

    public ReportUserData(ReportUserCallback callback, ActivityFragmentActive active) {
        mCallback = callback;
        mActive = active;
    }

    public void requestReportUser(int uid, int type, String message) {
        ReportUser report = new ReportUser();
        report.setUid(uid);
        report.setType(type);
        // The extra text is set only for a non-null, non-empty message, otherwise the field is
        // left unset.
        if (!TextUtils.isEmpty(message)) {
            report.setExtra(message);
        }
        // Every new report starts as unsolved.
        report.setSolved(false);
        report.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                // A null exception means the save succeeded, and the returned object id is not
                // passed on.
                if(e==null){
                    mCallback.onReportUserSuccess();
                }else{
                    mCallback.onReportUserFailure(new BusinessException(e));
                }
            }
        });
    }

}
