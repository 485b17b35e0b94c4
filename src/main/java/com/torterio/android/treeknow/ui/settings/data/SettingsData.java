/*
 * Reads the size of the app's external cache directory, clears that directory, and logs the user
 * out by clearing the stored user. Both cache operations run as AsyncTasks, and a new task is
 * created per call because an AsyncTask instance can be executed only once. Their results come
 * back in onPostExecute and reach SettingsCallback only while mActive is active. logout runs
 * synchronously and calls back at once.
 */
package com.torterio.android.treeknow.ui.settings.data;

import android.os.AsyncTask;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.utils.FileUtils;

/**
 * <p><b>Package:</b> com.torterio.android.treeknow.ui.settings.data </p>
 * <p><b>Project:</b> TreeKnow </p>
 * <p><b>Classname:</b> SettingsData </p>
 * <p><b>Description:</b> 加载控制数据 </p>
 */
public class SettingsData extends BaseData {

    public interface SettingsCallback {

        void onCacheSizeGetted(long size);

        void onCacheCleaned(long size);

        void onLogoutSuccess();
    }

    private SettingsCallback mCallback;
    private ActivityFragmentActive mActive;

    /**
     * doInBackground sums the cache directory through FileUtils.getFileSize off the main thread.
     * onPostExecute then runs on the main thread, where the callback can update views.
     */
    private class QueryCacheSizeTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            return FileUtils.getFileSize(mActive.getContext().getExternalCacheDir());
        }

        @Override
        protected void onPostExecute(Long s) {
            super.onPostExecute(s);
            // Skips the callback if the screen closed while the size was being read.
            if (!mActive.isActive()) return;
            mCallback.onCacheSizeGetted(s);
        }
    }

    /**
     * Passes whatever long FileUtils.deleteFile returns for the cache directory on to
     * onCacheCleaned.
     */
    private class CleanCacheTask extends AsyncTask<Void, Void, Long> {

        @Override
        protected Long doInBackground(Void... params) {
            return FileUtils.deleteFile(mActive.getContext().getExternalCacheDir());
        }

        @Override
        protected void onPostExecute(Long aLong) {
            super.onPostExecute(aLong);
            if (!mActive.isActive()) return;
            mCallback.onCacheCleaned(aLong);
        }
    }

    public SettingsData(ActivityFragmentActive active, SettingsCallback cb) {
        this.mCallback = cb;
        this.mActive = active;
    }

    public void getAppCacheDirSize() {
        new QueryCacheSizeTask().execute();
    }

    public void cleanAppCache() {
        new CleanCacheTask().execute();
    }

    public void logout() {
        // Logout here means setting UserManager's user to null; no server call is made, so
        // onLogoutSuccess follows immediately and without an isActive check.
        UserManager.getInstance(mActive.getContext()).setUser(null);
        mCallback.onLogoutSuccess();
    }
}
