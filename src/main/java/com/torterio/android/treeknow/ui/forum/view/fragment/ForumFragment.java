/*
 * Builds the forum tab screen. createView inflates the layout once and keeps it, and initViews
 * wires a three-page ViewPager of article, dynamic and community fragments to a TabLayout. Header
 * buttons open the friends, notice and article search screens, and the search button is handed to
 * the search screen as a shared view named shareView.
 */
package com.torterio.android.treeknow.ui.forum.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleSearchActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.FriendsActivity;
import com.torterio.android.treeknow.ui.notice.NoticeActivity;
import com.torterio.android.treeknow.utils.StatusBarUtils;

public class ForumFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated once and reused each time the view is recreated, so the adapter and listeners set
     * in initViews persist for the life of this fragment instance.
     */
    private View mContentView;

    private ViewPager mViewPager;

    private TabLayout mTabLayout;

    private View mSearchView;

    private void initData() {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_forum, container, false);
            initData();
            initViews();
        }
        // The cached view may still sit in the container from an earlier creation, and a view can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void initViews() {
        // From KitKat on, the app bar gets top padding equal to the status bar height so its
        // content starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View root = mContentView.findViewById(R.id.fragment_forum_appbar);
            root.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        }
        mViewPager = (ViewPager) mContentView.findViewById(R.id.fragment_forum_viewpager);
        mTabLayout = (TabLayout) mContentView.findViewById(R.id.fragment_forum_tabs);
        mSearchView = mContentView.findViewById(R.id.fragment_forum_search);
        mSearchView.setOnClickListener(this);
        // This name must match the one passed in onClick, since that is how the search screen
        // pairs the shared view.
        ViewCompat.setTransitionName(mSearchView, "shareView");

        // The child fragment manager is used because the pages are nested inside this fragment.
        mViewPager.setAdapter(new ForumAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);

        mContentView.findViewById(R.id.fragment_forum_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToActivity(FriendsActivity.class);
            }
        });

        mContentView.findViewById(R.id.fragment_forum_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jumpToActivity(NoticeActivity.class);
            }
        });
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    public void onClick(View view) {
        jumpToActivity(ArticleSearchActivity.class, mSearchView, "shareView");
    }

    private class ForumAdapter extends FragmentPagerAdapter{
        /**
         * Fixed at three pages, and index i here pairs with titles[i], so both arrays must keep
         * the same length and order.
         */
        private Fragment[] fragments = new Fragment[3];

        private int[] titles;

        public ForumAdapter(FragmentManager fm) {
            super(fm);
            fragments[0] = new ArticleFragment();
            fragments[1] = new DynamicFragment();
            fragments[2] = new CommunityFragment();
            titles = new int[]{
                    R.string.forum_article_label,
                    R.string.forum_dynamic_label,
                    R.string.forum_community_label
            };
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter asks for an item only when no fragment for that position is
            // attached yet, so these instances are reused rather than rebuilt.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the string resource through the enclosing fragment, which must be attached
            // when the tabs read their titles.
            return getString(titles[position]);
        }
    }
}
