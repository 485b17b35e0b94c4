/*
 * Runs the three steps of resetting a forgotten password through Bmob: sending an SMS code to a
 * phone, verifying the code the user typed, then writing the MD5 of a new password to a User row
 * chosen by objectId. Each step is a separate asynchronous call whose result reaches its own
 * success/failure pair on ResetPwdCallback via runOnUIThread. Nothing in this class links the
 * steps, so ordering them and supplying the objectId for the last one is up to the caller.
 */
package com.torterio.android.treeknow.ui.settings.data;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.register.view.EncryptionUtils;

/**
 * <p><b>Package:</b> com.torterio.android.treeknow.ui.settings.data </p>
 * <p><b>Project:</b> TreeKnow </p>
 * <p><b>Classname:</b> ResetPwdData </p>
 * <p><b>Description:</b> 加载控制数据 </p>
 */
public class ResetPwdData extends BaseData {

    private ResetPwdCallback mCallback;
    private ActivityFragmentActive mActive;

    public ResetPwdData(ResetPwdCallback callback, ActivityFragmentActive activity) {
        this.mCallback = callback;
        this.mActive = activity;
    }

    /**
     * Success is judged only by the exception being null; the string "treeknow" is passed to
     * requestSMSCode as it stands.
     */
    public void requestSmsCode(String phone) {
        BmobSMS.requestSMSCode(phone, "treeknow", new QueryListener<Integer>() {
            @Override
            public void done(final Integer integer, final BmobException e) {
                // A result that comes back after the screen stops being active is dropped with no
                // callback.
                if (!mActive.isActive()) return;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onRequestSmsCodeSuccess();
                        }
                        else {
                            mCallback.onRequestSmsCodeFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Verification only reports ok or failure and stores nothing here, so a passed check does not
     * by itself enable requestResetPassword.
     */
    public void checkSmsCode(String phone, String code) {
        BmobSMS.verifySmsCode(phone, code, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()) return;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onSmsCodeCheckedOk();
                        }
                        else {
                            mCallback.onSmsCodeCheckedFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    public void requestResetPassword(String objectId, String newPassword) {
        // Uses the same getMd5String as ChangePwdData, so a password set here matches the hash the
        // change-password check compares against later.
        final String newPwd = EncryptionUtils.getMd5String(newPassword);
        User user = new User();
        user.setPassword(newPwd);
        // Updates the row by objectId; unlike the two SMS steps, this result is delivered without
        // an isActive check.
        user.update(objectId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onResetPwdSuccess();
                        }
                        else {
                            mCallback.onResetPwdFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Implemented by ResetPwdPresenter, with one success and one failure method per step.
     */
    public interface ResetPwdCallback {

        void onRequestSmsCodeSuccess();

        void onRequestSmsCodeFailure(BusinessException e);

        void onSmsCodeCheckedOk();

        void onSmsCodeCheckedFailure(BusinessException e);

        void onResetPwdSuccess();

        void onResetPwdFailure(BusinessException e);
    }
}
