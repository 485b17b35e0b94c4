/*
 * Verifies that XFragmentTabHost keeps a tab's fragment added when another tab is chosen, and only
 * toggles its hidden state. The test activity builds the host layout in code, with a content frame
 * above the tab widget, then adds two tabs whose fragments are empty classes. The test checks the
 * first tab right after setup, clicks the second tab, then returns to the first. After each step
 * it asserts which fragment is found under which tag and which one is hidden.
 */
package com.torterio.android.treeknow.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XFragmentTabHostTest {

    public static class TabActivity extends FragmentActivity {
        XFragmentTabHost mTabHost;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mTabHost = new XFragmentTabHost(this);
            // TabHost finds its tab widget and content children by these framework ids, so the ids
            // must match.
            mTabHost.setId(android.R.id.tabhost);
            LinearLayout column = new LinearLayout(this);
            column.setOrientation(LinearLayout.VERTICAL);
            FrameLayout content = new FrameLayout(this);
            content.setId(android.R.id.tabcontent);
            TabWidget tabs = new TabWidget(this);
            tabs.setId(android.R.id.tabs);
            column.addView(content);
            column.addView(tabs);
            mTabHost.addView(column);
            setContentView(mTabHost);

            // The tabs are added only after setup has been given the fragment manager and the id
            // of the content frame.
            mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
            // The spec tags "one" and "two" are the tags the test later passes to
            // findFragmentByTag.
            mTabHost.addTab(mTabHost.newTabSpec("one").setIndicator(label("1")), OneFragment.class, null);
            mTabHost.addTab(mTabHost.newTabSpec("two").setIndicator(label("2")), TwoFragment.class, null);
        }

        private View label(String text) {
            TextView view = new TextView(this);
            view.setText(text);
            return view;
        }
    }

    /**
     * Empty fragments with distinct classes, so the test can tell which tab created which
     * fragment.
     */
    public static class OneFragment extends Fragment {
    }

    public static class TwoFragment extends Fragment {
    }

    @Test
    public void firstTabShowsAtOnceAndSwitchingHidesInsteadOfDetaching() {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        // The first tab's fragment already exists after setup, without any click.
        Fragment one = activity.getSupportFragmentManager().findFragmentByTag("one");
        assertNotNull(one);
        assertNotNull(activity.mTabHost.getTabWidget().getChildTabViewAt(1));
        assertTrue(one.isAdded());
        assertFalse(one.isHidden());

        // Clicking the tab view at index 1 selects the tab tagged "two".
        activity.mTabHost.getTabWidget().getChildTabViewAt(1).performClick();
        Fragment two = activity.getSupportFragmentManager().findFragmentByTag("two");
        assertTrue(two instanceof TwoFragment);
        assertFalse(two.isHidden());
        assertTrue(one.isAdded());
        // The first fragment is still added but only hidden, which is what the test name claims.
        assertTrue(one.isHidden());

        activity.mTabHost.setCurrentTab(0);
        // assertSame proves that going back reuses the same instance instead of creating a new
        // one.
        assertSame(one, activity.getSupportFragmentManager().findFragmentByTag("one"));
        assertFalse(one.isHidden());
        assertTrue(two.isHidden());
    }
}
