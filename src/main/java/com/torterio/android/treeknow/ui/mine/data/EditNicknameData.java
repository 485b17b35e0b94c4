/*
 * Changes the signed-in user's nickname on Bmob and mirrors it in UserManager's cached user.
 * requestChangeNickname sends a fresh User carrying the new nickname to update(), using the
 * objectId of the cached user. On success the cache is updated before the activity check, so the
 * local value stays in step even if the screen has closed. The caller hears back through a single
 * callback whose argument is null on success and a BusinessException otherwise.
 */
package com.torterio.android.treeknow.ui.mine.data;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;

public class EditNicknameData extends BaseData {

    private ActivityFragmentActive mActive;
    private EditNicknameDataCallback mCallback;

    public EditNicknameData(ActivityFragmentActive active, EditNicknameDataCallback callback) {
        this.mActive = active;
        this.mCallback = callback;
    }

    public void requestChangeNickname(final String nickname) {
        // A fresh User holding only the nickname is sent; the record that changes is chosen by the
        // objectId argument, not by this object.
        User user = new User();
        user.setNickname(nickname);
        // Requires a logged-in user, since getUser() must yield a user with an objectId here.
        user.update(UserManager.getInstance(mActive.getContext()).getUser().getObjectId(),
                new UpdateListener() {
                    @Override
                    public void done(final BmobException e) {
                        if (e == null) {
                            // The final nickname parameter is stored, so the cache gets exactly
                            // the value that was sent.
                            UserManager.getInstance(mActive.getContext()).updateNickName(nickname);
                        }

                        // If the screen is gone, the callback is not touched.
                        if (!mActive.isActive()) return;

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Null means success; the Bmob error is wrapped only when one is
                                // present.
                                mCallback.onNicknameChangedResultReturned(e == null ? null : new BusinessException(e));
                            }
                        });
                    }
                });
    }

    public interface EditNicknameDataCallback {
        void onNicknameChangedResultReturned(BusinessException exception);
    }
}
