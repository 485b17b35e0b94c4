package com.torterio.android.treeknow.testing;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and never adds their
 * indicator views to the TabWidget, which MainActivity sizes. These empty shadows (named in
 * robolectric.properties) stand in its place, so the framework's TabHost and TabSpec run as on a
 * device.
 */
public final class TabHostShadows {

    private TabHostShadows() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
