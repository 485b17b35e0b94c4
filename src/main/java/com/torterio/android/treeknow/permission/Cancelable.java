package com.torterio.android.treeknow.permission;

/**
 * Something the user can call off.
 */
public interface Cancelable {

    void cancel();
}
