package com.torterio.android.treeknow.ui.base;

import android.content.Context;

/**
 * The live state of the screen a presenter or data class works for: callbacks that arrive after
 * the screen is gone are dropped.
 */
public interface ActivityFragmentActive {

    boolean isActive();

    Context getContext();
}
