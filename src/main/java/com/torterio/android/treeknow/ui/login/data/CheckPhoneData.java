/*
 * Verifies a phone number by SMS and then checks whether it belongs to a registered user.
 * requestSMSCode sends a code. verifySMSCode checks the code the user typed and, only when it is
 * correct, runs checkRegistedPhone, which queries the User table on the phonenum column. Each
 * outcome reaches CheckPhoneCallback, with failures wrapped as BusinessException and a found user
 * passed as its object id. Results are dropped when the owning screen is no longer active.
 */
package com.torterio.android.treeknow.ui.login.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;

import java.util.List;

public class CheckPhoneData extends BaseData {

    private CheckPhoneCallback mCallback;

    private ActivityFragmentActive mActive;

    public CheckPhoneData(CheckPhoneCallback callback, ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;
    }

    /**
     * 请求验证码
     * @param phone 验证码发送的手机号
     */
    public void requestSMSCode(String phone) {
        BmobSMS.requestSMSCode(phone, "treeknow", new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException e) {
                if(!mActive.isActive()) {
                    // the activity or fragment is not active.
                    return;
                }

                // The error argument is null on success; otherwise it is the Bmob error wrapped in
                // BusinessException, so the callback tells the outcomes apart by which argument is
                // set.
                mCallback.onSMSCodeRequestHandled(smsId,
                        e == null ? null : new BusinessException(e));
            }
        });
    }

    /**
     * 验证短信验证码是否正确，如果正确，则检查电话号码是否已经被注册
     * @param phone 手机号
     * @param smsCode 短信验证码
     */
    public void verifySMSCode(final String phone, String smsCode) {
        BmobSMS.verifySmsCode(phone, smsCode, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if(!mActive.isActive()) {
                    // the activity or fragment is not active.
                    return;
                }

                if(e != null) {
                    // the verification code is not correct.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onSMSCodeIncorrect(new BusinessException(e));
                        }
                    });
                } else {
                    // the verification code is correct. Try to check if the phone has been registed.
                    checkRegistedPhone(phone);
                }
            }
        });
    }

    /**
     * 验证电话号码是否已经注册
     * @param phone 手机号
     */
    private void checkRegistedPhone(String phone) {
        BmobQuery<User> bmobQuery = new BmobQuery<>();

        // Matches on the phonenum column; setLimit(1) fetches at most one row, which is enough to
        // tell registered from unregistered.
        bmobQuery.addWhereEqualTo("phonenum", phone);

        bmobQuery.setLimit(1);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> users, BmobException e) {
                // A null list is treated like an empty one, so size is 0 in both cases.
                final int size = users == null ? 0 : users.size();
                // The phone counts as registered only when the query succeeded and returned a row;
                // that row's object id is passed on.
                if(e == null && size != 0) {
                    final User user = users.get(0);
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onUserPhoneRegisted(user.getObjectId());
                        }
                    });
                } else {
                    // Otherwise the callback gets both the size and the error: an unregistered
                    // phone gives size 0 with a null error, while a failed query gives a wrapped
                    // error, with size 0 when no list came back.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onCheckUserPhoneFailure(size,
                                    e == null ? null : new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    public interface CheckPhoneCallback {

        /**
         * 短信验证码请求处理完毕的回调
         * @param smsId 处理的结果即获得的短信验证码：返回smsId成功，反之失败
         * @param e 错误信息
         */
        void onSMSCodeRequestHandled(Integer smsId, BusinessException e);

        /**
         * 短信验证码验证失败回调
         * @param e 错误信息
         */
        void onSMSCodeIncorrect(BusinessException e);

        /**
         * 电话号码已经注册回调
         * @param objectId 用户id
         */
        void onUserPhoneRegisted(String objectId);

        /**
         * 电话号码校验失败的回调
         * @param size 查询到的用户信息表内相同电话号码的长度
         * @param e 错误信息
         */
        void onCheckUserPhoneFailure(int size, BusinessException e);

    }

}
