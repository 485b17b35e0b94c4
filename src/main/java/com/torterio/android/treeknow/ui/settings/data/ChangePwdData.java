/*
 * Changes the signed-in user's password in two chained Bmob calls. It first queries the User row
 * whose id column equals the given id and compares that row's stored password with the MD5 of the
 * old password typed in. Only on a match does it write the MD5 of the new password to that row's
 * objectId. Outcomes reach ChangePwdCallback through runOnUIThread, and failures are wrapped in
 * BusinessException, either around the Bmob error or with a message from string resources.
 */
package com.torterio.android.treeknow.ui.settings.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.register.view.EncryptionUtils;

import java.util.List;

/**
 * <p><b>Package:</b> com.torterio.android.treeknow.ui.settings.data </p>
 * <p><b>Project:</b> TreeKnow </p>
 * <p><b>Classname:</b> ChangePwdData </p>
 * <p><b>Description:</b> 加载控制数据 </p>
 */
public class ChangePwdData extends BaseData {

    private ChangePwdCallback mCallback;
    private ActivityFragmentActive mActive;

    public ChangePwdData(ChangePwdCallback callback, ActivityFragmentActive activity) {
        this.mCallback = callback;
        this.mActive = activity;
    }

    /**
     * Both inputs are hashed up front and kept in final locals so the anonymous listener can use
     * them. For example, an old password "abc" is compared as getMd5String("abc") against the
     * stored value, never as plain text.
     */
    public void requestChangePassword(int userId, String oldPwd, String newPwd) {
        final String oldPwdC = EncryptionUtils.getMd5String(oldPwd);
        final String newPwdC = EncryptionUtils.getMd5String(newPwd);
        BmobQuery<User> query = new BmobQuery<>();
        // Matches the app's own id column, not Bmob's objectId; setLimit(1) means only the first
        // matching row is considered.
        query.addWhereEqualTo("id", userId);
        query.setLimit(1);
        query.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, final BmobException e) {
                // Drops the result with no callback once the screen is no longer active, which
                // also means the update step is never started.
                if (!mActive.isActive()) return;
                if (e == null) {
                    // A query that succeeds but returns a null or empty list means no user has
                    // that id, and it is reported with err_user_not_existed rather than as a Bmob
                    // error.
                    if (list != null && list.size() != 0) {
                        User result = list.get(0);
                        if (result.getPassword().equals(oldPwdC)) {
                            // The update is chained from inside the query callback, so it can only
                            // start after the old password hash matched.
                            changePassword(result.getObjectId(), newPwdC);
                        }
                        else {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A wrong old password is not a Bmob error, so a fresh
                                    // BusinessException carries a localized message instead.
                                    BusinessException be = new BusinessException();
                                    be.setMessage(mActive.getContext().getString(R.string
                                            .err_old_password_invalid));
                                    mCallback.onChangePwdFailure(be);
                                }
                            });
                        }
                    }
                    else {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                BusinessException be = new BusinessException();
                                be.setMessage(mActive.getContext().getString(R.string
                                        .err_user_not_existed));
                                mCallback.onChangePwdFailure(be);
                            }
                        });
                    }
                }
                else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Query errors keep the original BmobException inside the
                            // BusinessException.
                            mCallback.onChangePwdFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a User with only the new hash set and updates the row by the objectId found in the
     * query. The outcome is delivered without the isActive check the query step uses.
     */
    private void changePassword(String objectId, String newPwd) {
        User user = new User();
        user.setPassword(newPwd);
        user.update(objectId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onChangePwdSuccess();
                        }
                        else {
                            mCallback.onChangePwdFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Implemented by ChangePwdPresenter. Every failure path, whether user missing, old password
     * wrong or a Bmob error on either call, arrives at onChangePwdFailure.
     */
    public interface ChangePwdCallback {

        void onChangePwdSuccess();

        void onChangePwdFailure(BusinessException e);
    }
}
