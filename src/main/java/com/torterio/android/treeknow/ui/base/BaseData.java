package com.torterio.android.treeknow.ui.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the data classes: their backend callbacks hand the results to the views on the main
 * thread.
 */
public abstract class BaseData {

    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    protected void runOnUIThread(Runnable runnable) {
        sMainHandler.post(runnable);
    }
}
