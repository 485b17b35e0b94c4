package com.torterio.android.treeknow.views;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code under Robolectric (with {@link RealTabSpecShadow}). The default
 * ShadowTabHost puts the tab indicators into the TabHost instead of its TabWidget, so
 * XFragmentTabHost's tab bar (and MainActivity's tab widths) would be missing. Registered in
 * robolectric.properties ({@code shadows=} both classes) or with {@code @Config(shadows = ...)}.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {
}
