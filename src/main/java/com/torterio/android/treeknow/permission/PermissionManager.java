package com.torterio.android.treeknow.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions: {@code with(activity).requestCode(c).permission(p).rationale(l).send()}.
 * The activity hands its onRequestPermissionsResult to
 * {@link #onRequestPermissionsResult(int, String[], int[], Object)}, which calls the
 * {@link PermissionListener} back. When everything is granted already, send() delivers the
 * result through the activity's onRequestPermissionsResult at once, without asking.
 */
public class PermissionManager {

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    public static class Request implements Rationale {

        private Activity mActivity;
        private int mRequestCode;
        private String[] mPermissions = new String[0];
        private RationaleListener mRationaleListener;

        private Request(Activity activity) {
            mActivity = activity;
        }

        public Request requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            mPermissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener listener) {
            mRationaleListener = listener;
            return this;
        }

        public void send() {
            List<String> denied = getDeniedPermissions(mActivity, mPermissions);
            if (denied.isEmpty()) {
                deliver();
                return;
            }
            boolean showRationale = false;
            for (String permission : denied) {
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission);
            }
            if (showRationale && mRationaleListener != null) {
                mRationaleListener.showRequestPermissionRationale(mRequestCode, this);
            } else {
                resume();
            }
        }

        @Override
        public void resume() {
            ActivityCompat.requestPermissions(mActivity, mPermissions, mRequestCode);
        }

        /**
         * Ends the request without asking: the listener gets onFailed for the missing ones.
         */
        @Override
        public void cancel() {
            deliver();
        }

        /**
         * Reports the current grant state through the activity's onRequestPermissionsResult.
         */
        private void deliver() {
            int[] results = new int[mPermissions.length];
            for (int i = 0; i < mPermissions.length; i++) {
                results[i] = ContextCompat.checkSelfPermission(mActivity, mPermissions[i]);
            }
            mActivity.onRequestPermissionsResult(mRequestCode, mPermissions, results);
        }
    }

    /**
     * Calls listener.onSucceed with all permissions when every one was granted, else onFailed
     * with the denied ones. A listener that is not a PermissionListener is ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults, Object listener) {
        if (!(listener instanceof PermissionListener)) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            ((PermissionListener) listener).onSucceed(requestCode, granted);
        } else {
            ((PermissionListener) listener).onFailed(requestCode, denied);
        }
    }

    /**
     * True when one of the denied permissions will not be asked for again (the user chose
     * "don't ask again"), so only the settings screen can grant it.
     */
    public static boolean hasAlwaysDeniedPermission(Activity activity, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    public static SettingDialog defaultSettingDialog(Activity activity) {
        return new SettingDialog(activity, new SettingExecutor(activity));
    }

    public static RationaleDialog rationaleDialog(Context context, Rationale rationale) {
        return new RationaleDialog(context, rationale);
    }

    private static List<String> getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : Arrays.asList(permissions)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
