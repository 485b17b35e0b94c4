package com.torterio.android.treeknow.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.StrictMode;

import com.torterio.android.treeknow.views.emoji.manager.EmojiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's live activities, so a screen can tell whether it is the only one and the main
 * screen can close them all.
 */
public class TreeKnowApplication extends Application {

    private final List<Activity> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // The crop intents hand file:// URIs to other apps.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        EmojiManager.install();

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }
        });
    }

    public int getActivitySize() {
        return mActivities.size();
    }

    /**
     * Finishes every live activity.
     */
    public void exitApp() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }
}
