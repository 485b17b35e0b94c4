/*
 * Changes a user's stored password by hashing the typed password with EncryptionUtils.getMd5String
 * and writing it to the Bmob User record with the given id. The result reaches ChangePwdCallback
 * on the UI thread, or is dropped when the owning activity or fragment is no longer active.
 */
package com.torterio.android.treeknow.ui.login.data;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.register.view.EncryptionUtils;

public class ChangePwdData extends BaseData {

    private ChangePwdCallback mCallback;

    private ActivityFragmentActive mActive;

    public ChangePwdData(ChangePwdCallback callback, ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;
    }

    public void changePassword(String userId, String password) {
        password = EncryptionUtils.getMd5String(password);

        // A new User with only the password set serves as the update payload for the record named
        // by userId.
        User user = new User();
        user.setPassword(password);

        user.update(userId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if(!mActive.isActive()) {
                    // the activity or fragment is not active.
                    return;
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null BmobException means the update failed; it is wrapped in
                        // BusinessException for the callback.
                        if(e != null) {
                            mCallback.onChangePwdFailure(new BusinessException(e));
                        } else {
                            mCallback.onChangePwdSuccess();
                        }
                    }
                });
            }
        });
    }

    public interface ChangePwdCallback {

        void onChangePwdSuccess();

        void onChangePwdFailure(BusinessException e);

    }

}
