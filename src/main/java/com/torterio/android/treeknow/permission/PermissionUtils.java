package com.torterio.android.treeknow.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

class PermissionUtils {

    /**
     * The context of an Activity, a support Fragment or a platform Fragment; null for anything
     * else.
     */
    static Context getContext(Object o) {
        if (o instanceof Activity) {
            return (Activity) o;
        } else if (o instanceof Fragment) {
            return ((Fragment) o).getActivity();
        } else if (o instanceof android.app.Fragment) {
            return ((android.app.Fragment) o).getActivity();
        }
        return null;
    }
}
