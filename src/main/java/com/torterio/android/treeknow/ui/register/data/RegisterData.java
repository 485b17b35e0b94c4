/*
 * Wraps the Bmob calls used for registration: requesting an SMS code, verifying it, and saving a
 * new User. Each call is asynchronous. Its listener first checks active.isActive() and drops the
 * result when that returns false; otherwise it reports to the RegisterCallback given at
 * construction. The two SMS results pass through runOnUIThread and turn any BmobException into a
 * BusinessException. The save result is reported straight from its listener as a boolean.
 */
package com.torterio.android.treeknow.ui.register.data;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.register.view.EncryptionUtils;

public class RegisterData extends BaseData {

    private RegisterCallback callback;
    private ActivityFragmentActive active;

    public RegisterData(RegisterCallback callback, ActivityFragmentActive active) {
        this.callback = callback;
        this.active = active;
    }

    public void requestSMSCode(final String phoneNum) {
        // The second argument is the SMS template name passed to Bmob.
        BmobSMS.requestSMSCode(phoneNum, "treeknow", new QueryListener<Integer>() {
            @Override
            public void done(final Integer smsId, final BmobException e) {
                if (!active.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null exception means success; only a non-null BmobException is
                        // wrapped, so the callback can test bException for null.
                        BusinessException bException = e == null ? null : new BusinessException(e);
                        callback.onSMSCodeRequestHandled(smsId, bException);
                    }
                });
            }
        });
    }

    public void verifySMSCode(String phoneNum, String smsCode) {
        BmobSMS.verifySmsCode(phoneNum, smsCode, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!active.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        BusinessException bException = e == null ? null : new BusinessException(e);
                        callback.onSMSCodeVerified(bException);
                    }
                });
            }
        });
    }

    public void registeAccount(String phone, String pwd) {
        // Only the digest from EncryptionUtils.getMd5String is set as the User's password; the
        // plain pwd is not put on the User.
        String md5String = EncryptionUtils.getMd5String(pwd);
        User user = new User();
        user.setPhonenum(phone);
        user.setPassword(md5String);
        user.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if (!active.isActive()) {
                    return;
                }
                //利用e是否为null作为表示注册状态的字段
                callback.onRegisterHandled(e == null);
            }
        });
    }

    /**
     * Receives the results of the three operations; for the SMS steps a null bException means the
     * step succeeded.
     */
    public interface RegisterCallback{
        void onSMSCodeRequestHandled(Integer smsId, BusinessException bException);
        void onSMSCodeVerified(BusinessException bException);
        void onRegisterHandled(boolean isRegistered);
    }
}
