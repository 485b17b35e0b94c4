/*
 * Opens the system's application details screen for this app, launched from whichever host object
 * it was given. execute() builds a Settings.ACTION_APPLICATION_DETAILS_SETTINGS intent carrying a
 * package URI for the app's package name. It then hands that intent to startAppSettings, which
 * picks the matching startActivity call; cancel() does nothing.
 */
package com.torterio.android.treeknow.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

/**
 * Execute settings.
 */
class SettingExecutor implements SettingService {

    private Object object;

    /**
     * Create executor.
     *
     * @param object {@link Activity} or {@link Fragment}.
     */
    SettingExecutor(@NonNull Object object) {
        this.object = object;
    }

    @Override
    public void execute() {
        Context context = PermissionUtils.getContext(object);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI has the form package:<name>, which tells the settings screen which app to show.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        startAppSettings(object, intent);
    }

    /**
     * Start settings interface internal.
     */
    private static void startAppSettings(Object object, Intent intent) {
        // Supported hosts are an Activity, a support-library Fragment or a framework Fragment; any
        // other object means no activity is started and no error is raised.
        if (object instanceof Activity) {
            Activity activity = (Activity) object;
            activity.startActivity(intent);
        } else if (object instanceof Fragment) {
            Fragment fragment = (Fragment) object;
            fragment.startActivity(intent);
        } else if (object instanceof android.app.Fragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            android.app.Fragment fragment = (android.app.Fragment) object;
            fragment.startActivity(intent);
        }
    }

    @Override
    public void cancel() {
    }
}
