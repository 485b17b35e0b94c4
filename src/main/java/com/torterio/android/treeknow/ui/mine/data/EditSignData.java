/*
 * Changes the signed-in user's signature. A User carrying only the new sign is sent to Bmob's
 * update() under the current user's objectId, and on success UserManager's cached user is updated
 * too. The local update happens before the activity check, so it is kept even when the screen has
 * closed; in that case only the callback is skipped. The result arrives on EditSignDataCallback as
 * null for success or as a BusinessException wrapping the Bmob error.
 */
package com.torterio.android.treeknow.ui.mine.data;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;

public class EditSignData extends BaseData {

    private ActivityFragmentActive mActive;
    private EditSignDataCallback mCallback;

    public EditSignData(ActivityFragmentActive active, EditSignDataCallback callback) {
        this.mActive = active;
        this.mCallback = callback;
    }

    public void requestChangeSign(final String sign) {
        // Fetched once, so the same manager serves both the objectId lookup and the later success
        // update.
        final UserManager userManager = UserManager.getInstance(mActive.getContext());
        User user = new User();
        user.setSign(sign);
        user.update(userManager.getUser().getObjectId(), new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (e == null) {
                    userManager.updateSign(sign);
                }

                // Results for an inactive screen leave the callback
                // untouched.
                if(!mActive.isActive()) return;

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null argument signals success to the caller.
                        mCallback.onSignChangedResultReturned(e == null ? null : new BusinessException(e));
                    }
                });
            }
        });
    }

    public interface EditSignDataCallback {
        void onSignChangedResultReturned(BusinessException exception);
    }
}
