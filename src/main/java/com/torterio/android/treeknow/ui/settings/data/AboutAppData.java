/*
 * Asks the Bmob update agent whether a newer app version exists and turns the status code it
 * reports into one of the four AboutAppCallback methods. updateAppVersion registers the listener
 * first and only then starts the check with the screen's context, so the listener is in place
 * before any result arrives. Each result is wrapped in BaseData's runOnUIThread before the
 * callback runs.
 */
package com.torterio.android.treeknow.ui.settings.data;

import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;

/**
 * <p><b>Package:</b> com.torterio.android.treeknow.ui.settings.data </p>
 * <p><b>Project:</b> TreeKnow </p>
 * <p><b>Classname:</b> AboutAppData </p>
 * <p><b>Description:</b> 加载控制数据 </p>
 */
public class AboutAppData extends BaseData {

    private AboutAppCallback mCallback;
    /**
     * Supplies the Context handed to BmobUpdateAgent.update.
     */
    private ActivityFragmentActive mActive;

    public AboutAppData(ActivityFragmentActive activity, AboutAppCallback callback) {
        this.mActive = activity;
        this.mCallback = callback;
    }

    public void updateAppVersion() {
        // 添加更新监听
        BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
            @Override
            public void onUpdateReturned(final int i, final UpdateResponse updateResponse) {
                // The status is handled inside runOnUIThread, so the callback and the view work it
                // triggers run through BaseData rather than directly in the listener.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Status 0 maps to a new version and 1 to none; 2, 3 and 4 all map to
                        // failure, and -1 maps to timeout. Any other code matches no branch and
                        // calls no callback, so the view keeps its current state.
                        if (i == 0) {
                            mCallback.onNewVersionFound();
                        }
                        else if (i == 1) {
                            mCallback.onNoNewVersionFound();
                        }
                        else if (i == 2) {
                            mCallback.onQueryVersionFailure();
                        }
                        else if (i == 3) {
                            mCallback.onQueryVersionFailure();
                        }
                        else if (i == 4) {
                            mCallback.onQueryVersionFailure();
                        }
                        else if (i == -1) {
                            mCallback.onQueryVersionTimeout();
                        }
                    }
                });
            }
        });
        // Starts the check after setUpdateListener so the result has a listener to reach.
        BmobUpdateAgent.update(mActive.getContext());
    }

    /**
     * Implemented by AboutAppPresenter. Exactly one of these is called per recognised status code.
     */
    public interface AboutAppCallback {

        void onNewVersionFound();

        void onQueryVersionFailure();

        void onNoNewVersionFound();

        void onQueryVersionTimeout();
    }
}
