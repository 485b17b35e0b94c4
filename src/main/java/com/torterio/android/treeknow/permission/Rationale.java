package com.torterio.android.treeknow.permission;

/**
 * Handed to a {@link RationaleListener}: the request goes on with {@link #resume()}, or ends as
 * denied with {@link #cancel()}.
 */
public interface Rationale extends Cancelable {

    void resume();
}
