package com.torterio.android.treeknow.permission;

import java.util.List;

/**
 * Result of a request made through {@link PermissionManager}.
 */
public interface PermissionListener {

    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
