/*
 * Refreshes the signed-in user's profile from Bmob and reports it only when the server copy is
 * newer than the cached one. requestUserInfo fetches the user by objectId. The reply is ignored if
 * the screen is inactive, if no user is logged in any more, on error, or when the server copy is
 * not newer. Otherwise the fetched user replaces UserManager's cached user, and the callback
 * receives it through runOnUIThread. There is no failure callback, so errors produce no notice.
 */
package com.torterio.android.treeknow.ui.mine.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;

public class MineData extends BaseData {

    private MineDataCallback mCallback;
    private ActivityFragmentActive mActive;

    public MineData(ActivityFragmentActive active, MineDataCallback callback) {
        this.mActive = active;
        this.mCallback = callback;
    }

    public void requestUserInfo(String userId) {
        BmobQuery<User> query = new BmobQuery<>();
        query.getObject(userId, new QueryListener<User>() {

            @Override
            public void done(final User lastestUser, BmobException e) {
                if (!mActive.isActive()) return;

                // A logout during the request stops the fetched user from being stored as the
                // current user.
                if (!UserManager.getInstance(mActive.getContext()).isUserLogined()) return;

                if (e == null && lastestUser != null) {
                    User localUser = UserManager.getInstance(mActive.getContext()).getUser();
                    // The updatedAt values are compared as strings, and the cache is replaced only
                    // when the local one sorts strictly before the fetched one. Equal values mean
                    // no update and no callback.
                    if (localUser.getUpdatedAt().compareTo(lastestUser.getUpdatedAt()) < 0) {
                        UserManager.getInstance(mActive.getContext()).setUser(lastestUser);

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onUserInfoReturned(lastestUser);
                            }
                        });
                    }
                }
            }
        });
    }

    public interface MineDataCallback {
        void onUserInfoReturned(User user);
    }
}
