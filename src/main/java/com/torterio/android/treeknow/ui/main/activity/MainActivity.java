/*
 * Hosts the main screen: a four-tab bottom bar built on XFragmentTabHost, where each tab pairs an
 * icon, an optional label, a tag and a fragment class taken from four parallel arrays at the same
 * index. onCreate sets up the window, starts the Bmob update check and builds the tabs, then
 * stretches every tab to an equal share of the screen width. The activity is also the Runnable
 * used by the back-press logic: a first press opens a three-second window, and a second press
 * within it exits the app through TreeKnowApplication.
 */
package com.torterio.android.treeknow.ui.main.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.bmob.v3.update.BmobUpdateAgent;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.TreeKnowApplication;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.family.view.fragment.TreeFragment;
import com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment;
import com.torterio.android.treeknow.ui.home.view.fragment.HomeFragment;
import com.torterio.android.treeknow.ui.mine.view.fragment.MineFragment;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.XFragmentTabHost;

public class MainActivity extends BaseActivity implements Runnable {
    /**
     * Milliseconds the exit window stays open after the first back press.
     */
    private final long TIME_LIMIT = 3000;
    private Handler handler = new Handler();
    /**
     * 0 means no recent back press and 1 means the next press exits; run() resets it to 0.
     */
    private int backPressedCount = 0;

    private XFragmentTabHost mTabHost;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toggleDefaultStatisticsAction(false);

        setTransparent(true);
        setStatusBarLightMode();
        setContentView(R.layout.activity_main);

        checkVersion();
        initViews();
    }

    private void checkVersion() {
        // Runs the Bmob update check each time this activity is created.
        BmobUpdateAgent.update(this);
    }

    private void initViews() {
        mTabHost = (XFragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        // Removes the divider drawn between tab indicators.
        mTabHost.getTabWidget().setDividerDrawable(null);

        // The four arrays are parallel: index i gives the icon, label, tag and fragment of tab i,
        // so they must keep the same length and order, since the loop runs over the image array's
        // length.
        int[] imageIds = getImgIds();
        int length = imageIds.length;
        int[] txtIds = getTxtIds();
        String[] tags = getTabTags();
        Class[] fragments = getTabFragments();
        for (int i = 0; i < length; i++) {
            View tabView = getLayoutInflater().inflate(R.layout.layout_main_tab, null, false);
            ImageView tabImg = (ImageView) tabView.findViewById(R.id.layout_main_tab_img);
            TextView tabTxt = (TextView) tabView.findViewById(R.id.layout_main_tab_txt);
            // Tab 0 shows only its icon, so its text id of 0 is never used.
            if (i == 0) {
                tabTxt.setVisibility(View.GONE);
            } else {
                tabTxt.setVisibility(View.VISIBLE);
                tabTxt.setText(txtIds[i]);
            }
            tabImg.setImageResource(imageIds[i]);

            mTabHost.addTab(mTabHost.newTabSpec(tags[i]).setIndicator(tabView), fragments[i], null);
        }

        setTabWidth();
    }

    private int[] getImgIds() {
        int[] imageIds = new int[]{
                R.drawable.selector_home, R.drawable.selector_shu,
                R.drawable.selector_zhi, R.drawable.selector_dao
        };
        return imageIds;
    }

    // The first tab shows no text, so it has no text resource
    private int[] getTxtIds() {
        int[] txtIds = new int[]{
                0, R.string.bottom_tree_label,
                R.string.bottom_forum_label, R.string.bottom_mine_label
        };
        return txtIds;
    }

    private String[] getTabTags() {
        String[] tags = new String[]{"home", "tree", "forum", "mine"};
        return tags;
    }

    private Class[] getTabFragments() {
        Class[] fragments = new Class[]{
                HomeFragment.class, TreeFragment.class,
                ForumFragment.class, MineFragment.class
        };
        return fragments;
    }

    private void setTabWidth() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Integer division: on a 1080-pixel-wide screen each of the four tabs gets 270 pixels; at
        // 1081 pixels the leftover pixel is not assigned to any tab.
        int tabWidth = screenWidth / getTabFragments().length;
        TabWidget tabs = mTabHost.getTabWidget();
        int length = getTabFragments().length;
        for (int i = 0; i < length; i++) {
            View tabView = tabs.getChildTabViewAt(i);
            ViewGroup.LayoutParams params = tabView.getLayoutParams();
            // The width is written into each tab view's existing layout params object.
            params.width = tabWidth;
        }
    }

    @Override
    public void run() {
        // Runs TIME_LIMIT after the first press unless cancelled, which closes the exit window.
        backPressedCount = 0;
    }

    @Override
    public void onBackPressed() {
        // Trace: the first press schedules run() 3000 ms later, shows the hint and sets the count
        // to 1. A second press within that window cancels the pending reset and exits. Once the
        // window has passed, run() has reset the count, so the next press starts over.
        if (backPressedCount < 1) {
            handler.postDelayed(this, TIME_LIMIT);
            ToastUtils.showToast(this, R.string.press_again_to_exit);
            backPressedCount++;
        } else {
            // The pending reset is removed before exiting so run() does not fire afterwards.
            handler.removeCallbacks(this);
            ((TreeKnowApplication)getApplication()).exitApp();
        }
    }

}
