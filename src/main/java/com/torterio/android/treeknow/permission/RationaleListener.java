package com.torterio.android.treeknow.permission;

/**
 * <p>The user listener who handles prompts when permission has been disabled and needs to show the reason.</p>
 */
public interface RationaleListener {

    /**
     * Listener who receives the operation, the user can prompt according to this callback.
     *
     * @param requestCode the request code of request the permission.
     * @param rationale   {@link Rationale#resume()} resumes the request, {@link Rationale#cancel()} cancels the request.
     */
    void showRequestPermissionRationale(int requestCode, Rationale rationale);

}
