/*
 * Checks PermissionManager's request flow through an Activity that is also the PermissionListener.
 * When the camera permission is already granted, onSucceed runs during send(). When it is not, a
 * system request is made with the same code, and a denial passed to onRequestPermissionsResult
 * ends in onFailed. The activity records each callback as a string that the tests compare.
 */
package com.torterio.android.treeknow.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.torterio.android.treeknow.permission.PermissionListener;
import com.torterio.android.treeknow.permission.PermissionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionManagerTest {

    /**
     * result stays null until a callback runs, then holds "ok" or "failed", the request code and
     * the permission list.
     */
    public static class CameraActivity extends Activity implements PermissionListener {
        String result;

        void ask() {
            PermissionManager.with(this).requestCode(7).permission(Manifest.permission.CAMERA).send();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            // Hands the system answer on to the manager with this activity as listener. Without
            // it, the denial test never reaches onFailed.
            PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            result = "ok " + requestCode + " " + grantPermissions;
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            result = "failed " + requestCode + " " + deniedPermissions;
        }
    }

    @Test
    public void grantedPermissionSucceedsAtOnce() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Granting through the Robolectric shadow before ask() lets the check pass with no system
        // request.
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        activity.ask();
        assertEquals("ok 7 [" + Manifest.permission.CAMERA + "]", activity.result);
    }

    @Test
    public void missingPermissionIsRequestedAndADenialFails() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        activity.ask();
        // Nothing is reported yet because the result waits on the user's answer.
        assertNull(activity.result);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        // Stands in for the user's answer by calling the activity's callback directly, with the
        // requested permissions and one PERMISSION_DENIED.
        activity.onRequestPermissionsResult(7, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("failed 7 [" + Manifest.permission.CAMERA + "]", activity.result);
    }
}
