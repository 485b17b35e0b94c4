/*
 * Hosts three notice tabs under a toolbar with a back arrow, on a white status bar. Each tab is a
 * NoticeFragment page in a ViewPager. setContentView runs before initViews so that findViewById
 * can resolve the toolbar, pager and tabs.
 */
package com.torterio.android.treeknow.ui.notice;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.notice.fragment.NoticeFragment;

/**
 * 消息通知
 */
public class NoticeActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //白色状态栏
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_notice);
        initData();
        initViews();
    }

    private void initData() {
        // Passes false to the base class's default statistics toggle.
        toggleDefaultStatisticsAction(false);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_notice_toolbar);
        // Must come before getSupportActionBar, which would otherwise return null and make the
        // setTitle call throw.
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.notice_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation arrow simply closes this activity.
                finish();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.activity_notice_viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.activity_notice_tabs);
        mViewPager.setAdapter(new ForumAdapter(getSupportFragmentManager()));
        // The tabs are built from the adapter's count and page titles, and tab selection stays in
        // sync with paging in both directions.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * All three pages are created up front. Both arrays are indexed by page position, so titles
     * must have at least as many entries as fragments, because getCount reads fragments.length.
     */
    private class ForumAdapter extends FragmentPagerAdapter {
        private Fragment[] fragments = new Fragment[3];
        private int[] titles;

        public ForumAdapter(FragmentManager fm) {
            super(fm);
            fragments[0] = new NoticeFragment();
            fragments[1] = new NoticeFragment();
            fragments[2] = new NoticeFragment();

            titles = new int[]{R.string.notice_reply_label, R.string.notice_notice_label, R.string.notice_follow_label};
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // For example, position 1 resolves R.string.notice_notice_label into text through the
            // activity's resources.
            return getString(titles[position]);
        }
    }
}
