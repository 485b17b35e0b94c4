/*
 * Drives the first-run path under Robolectric. The tree-selection launcher shows a two-page pager,
 * and its skip button starts MainActivity. That activity is built from the very intent the
 * launcher started, and must show four tabs, with the expected label on the second tab and the
 * home tab selected.
 */
package com.torterio.android.treeknow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TextView;

import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.game.view.activity.SelectTreeActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void skipOnTheTreePagesOpensTheFourTabs() throws Exception {
        // The backend is brought up before any activity is built, as every account test's setUp
        // does too.
        Cloud.ensureUp();
        SelectTreeActivity launcher = Robolectric.buildActivity(SelectTreeActivity.class).setup().get();
        ViewPager pager = launcher.findViewById(R.id.activity_select_tree_viewpager);
        assertEquals(2, pager.getAdapter().getCount());

        launcher.findViewById(R.id.activity_select_tree_skip).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the captured intent, so MainActivity receives exactly what the skip button
        // put on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs any work MainActivity posted to the main looper during setup, so the tabs are
        // complete before they are counted.
        ShadowLooper.idleMainLooper();
        TabHost host = main.findViewById(android.R.id.tabhost);
        assertEquals(4, host.getTabWidget().getTabCount());
        // Child index 1 is the second tab; its label TextView sits inside the custom tab layout,
        // not in the tab view itself.
        assertEquals("树", ((TextView) host.getTabWidget().getChildTabViewAt(1).findViewById(R.id.layout_main_tab_txt)).getText());
        assertEquals("home", host.getCurrentTabTag());
    }
}
