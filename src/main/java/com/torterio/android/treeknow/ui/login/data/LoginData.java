/*
 * Logs a user in against the Bmob User table in one of three ways: SMS code, email and password,
 * or phone and password. It also serves the stored recent-user entry for an account. The SMS path
 * verifies the code first and then queries by phonenum. The password paths query by email or
 * phonenum and compare the stored password with the MD5 of the typed one. Each successful login
 * ends in syncLoginStatus, which records the user and notifies LoginCallback. Failures become
 * BusinessException messages taken from string resources, and results that arrive after the owning
 * screen is inactive are dropped.
 */
package com.torterio.android.treeknow.ui.login.data;

import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.prefs.AppPref;
import com.torterio.android.treeknow.prefs.model.RecentUser;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.register.view.EncryptionUtils;

import java.util.List;

public class LoginData extends BaseData {

    private LoginCallback mCallback;

    /**
     * Checked in the listeners before any callback runs, and supplies the Context for strings,
     * preferences and UserManager.
     */
    private ActivityFragmentActive mActive;

    public LoginData(LoginCallback callback, ActivityFragmentActive active) {
        this.mActive = active;
        this.mCallback = callback;
    }

    public void requestSMSCode(String phone) {
        BmobSMS.requestSMSCode(phone, "treeknow", new QueryListener<Integer>() {
            @Override
            public void done(final Integer smsId, final BmobException e) {
                if(!mActive.isActive()) {
                    // the activity or fragment is not active.
                    return;
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null error marks success; otherwise the Bmob error is wrapped for the
                        // caller.
                        mCallback.onSMSCodeRequestHandled(smsId,
                                e == null ? null : new BusinessException(e));
                    }
                });
            }
        });
    }

    public void loginWithSmsCode(final String phone, String smsCode) {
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
                    // the verification code is correct. Try to query the user by the phone
                    queryUserByPhone(phone);
                }
            }
        });
    }

    private void queryUserByPhone(String phone) {
        BmobQuery<User> bmobQuery = new BmobQuery<>();

        // With setLimit(1), if several rows share the phone, only the first one returned is used.
        bmobQuery.addWhereEqualTo("phonenum", phone);

        bmobQuery.setLimit(1);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> users, BmobException e) {
                if(!mActive.isActive()) {
                    // the activity or fragment is not active.
                    return;
                }

                // A query error and an empty result both report failure, but with different
                // messages: err_login_failure versus err_no_phone_exists.
                if(e != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_login_failure));
                            mCallback.onLoginFailure(exception);
                        }
                    });
                    // Returning here keeps the later steps from reading a list that failed to
                    // load.
                    return;
                }

                if(users == null || users.size() == 0) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_no_phone_exists));
                            mCallback.onLoginFailure(exception);
                        }
                    });
                    return;
                }

                // A correct SMS code is the only proof asked for on this path; no password is
                // compared.
                User user = users.get(0);
                syncLoginStatus(user);
            }
        });
    }

    public void loginWithEmail(String email, String pwd) {
        BmobQuery<User> bmobQuery = new BmobQuery<>();

        // query the user table by email.
        bmobQuery.addWhereEqualTo("email", email);
        // Hashed before the query so the check below compares MD5 with MD5; the stored value must
        // have been written with the same hashing, as ChangePwdData does.
        final String password = EncryptionUtils.getMd5String(pwd);

        bmobQuery.setLimit(1);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> users, BmobException e) {
                if(!mActive.isActive()) {
                    // the activity or fragment is not active.
                    return;
                }

                if(e != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_login_failure));
                            mCallback.onLoginFailure(exception);
                        }
                    });
                    return;
                }

                // For email logins a missing row reports err_no_account_exists instead of the
                // phone message.
                if(users == null || users.size() == 0) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_no_account_exists));
                            mCallback.onLoginFailure(exception);
                        }
                    });
                    return;
                }

                User user = users.get(0);
                // String equality on the two hashes; a mismatch stops with err_pwd_not_right
                // before any login state is written.
                if(!user.getPassword().equals(password)) {
                    // whether the password is right.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_pwd_not_right));
                            mCallback.onLoginFailure(exception);
                        }
                    });
                    return;
                }

                syncLoginStatus(user);
            }
        });

    }

    /**
     * Follows the same steps as loginWithEmail, but queries phonenum and reports
     * err_no_phone_exists when no row matches.
     */
    public void loginWithPhone(String phone, String pwd) {
        BmobQuery<User> bmobQuery = new BmobQuery<>();

        // query the user table by phone.
        bmobQuery.addWhereEqualTo("phonenum", phone);
        final String password = EncryptionUtils.getMd5String(pwd);

        bmobQuery.setLimit(1);
        bmobQuery.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> users, BmobException e) {
                if(!mActive.isActive()) {
                    // the activity or fragment is not active.
                    return;
                }

                if(e != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_login_failure));
                            mCallback.onLoginFailure(exception);
                        }
                    });
                    return;
                }

                if(users == null || users.size() == 0) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_no_phone_exists));
                            mCallback.onLoginFailure(exception);
                        }
                    });
                    return;
                }

                User user = users.get(0);
                if(!user.getPassword().equals(password)) {
                    // whether the password is right.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_pwd_not_right));
                            mCallback.onLoginFailure(exception);
                        }
                    });
                    return;
                }

                syncLoginStatus(user);
            }
        });

    }

    /**
     * Only users with a head image are added to the recent-user list, with their phone number as
     * the account even after an email login. The user is stored in UserManager before
     * onLoginSuccess, so the callback already sees the logged-in state.
     */
    private void syncLoginStatus(User user) {
        if(!TextUtils.isEmpty(user.getHeadimg())) {
            RecentUser recentUser = new RecentUser();
            recentUser.setAccount(user.getPhonenum());
            recentUser.setHeadimg(user.getHeadimg());
            new AppPref(mActive.getContext()).addRecentUser(recentUser);
        }
        UserManager.getInstance(mActive.getContext()).setUser(user);
        mCallback.onLoginSuccess();
    }

    /**
     * Reads the recent user on a new thread so the preference lookup stays off the caller's
     * thread. It then moves to the UI thread and delivers the result only if the screen is still
     * active.
     */
    public void queryRecentUserHead(final String account) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final RecentUser recentUser = new AppPref(mActive.getContext()).queryRecentUser(account);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!mActive.isActive()) {
                            // the activity or fragment is not active.
                            return;
                        }

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onRecentUserReturned(recentUser);
                            }
                        });
                    }
                });
            }
        }).start();
    }

    public interface LoginCallback {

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
         * 登录成功的回调
         */
        void onLoginSuccess();

        /**
         * 登陆失败的回调
         * @param e 错误信息
         */
        void onLoginFailure(BusinessException e);

        /**
         * Receives the AppPref entry that queryRecentUserHead looked up for the given account.
         */
        void onRecentUserReturned(RecentUser recentUser);

    }

}
