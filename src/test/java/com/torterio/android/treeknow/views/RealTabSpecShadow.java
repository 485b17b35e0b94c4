package com.torterio.android.treeknow.views;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Lets TabHost.TabSpec run its own code under Robolectric; see {@link RealTabHostShadow}.
 */
@Implements(TabHost.TabSpec.class)
public class RealTabSpecShadow {
}
