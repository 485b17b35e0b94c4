/*
 * Presents a swipeable choice of trees before login. onCreate sets the layout, and initViews fills
 * a MagicViewPager with one SelectTreeFragment per entry of the tree_names array, using the
 * RotateDown effect. Two hand views hint at swiping and are hidden as the user swipes in each
 * direction. Skipping opens MainActivity, picking a tree opens LoginActivity, and both finish this
 * screen.
 */
package com.torterio.android.treeknow.ui.game.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.game.view.fragment.SelectTreeFragment;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.utils.StatusBarUtils;
import com.torterio.android.treeknow.views.magic_viewpager.MagicViewPager;

public class SelectTreeActivity extends BaseActivity {

    //当前ViewPager所处的位置
    private int mLastPosition = 0;

    private MagicViewPager mViewPager;

    /**
     * Both hints are visible at first. Each is hidden for good the first time a swipe goes its
     * way, since nothing here shows them again.
     */
    private View mLeftHandView, mRightHandView;

    private void initData() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparent(true);
        setStatusBarLightMode();

        setContentView(R.layout.activity_select_tree);

        initData();
        initViews();
    }

    private void initViews() {
        // From KitKat on, the root is padded by the status bar height so content starts below the
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View root = findViewById(R.id.activity_select_tree_root);
            root.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }

        mViewPager = (MagicViewPager) findViewById(R.id.activity_select_tree_viewpager);
        mViewPager.setTransitionEffect(MagicViewPager.TransitionEffect.RotateDown);

        mLeftHandView = findViewById(R.id.activity_select_tree_left_hand);
        mRightHandView = findViewById(R.id.activity_select_tree_right_hand);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Compares with the previous page to learn the swipe direction. Going from 0 to 1
                // hides the right hand, going back from 1 to 0 hides the left, and reselecting the
                // same page changes nothing.
                if (mLastPosition < position) {
                    mRightHandView.setVisibility(View.GONE);
                } else if (mLastPosition > position) {
                    mLeftHandView.setVisibility(View.GONE);
                }
                mLastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        String[] names = getResources().getStringArray(R.array.tree_names);
        String[] briefs = getResources().getStringArray(R.array.tree_briefs);
        // Matched by index to the names and briefs: page 0 gets the first drawable and page 1 the
        // second.
        int[] imgIds = {
                R.mipmap.img_love_tree,
                R.mipmap.img_baby_tree
        };
        // One page per name, with names, briefs and imgIds read at the same index i, so the three
        // arrays must stay in step.
        Fragment[] fragments = new Fragment[names.length];

        for (int i = 0; i < names.length; i++) {
            fragments[i] = new SelectTreeFragment();
            // Each fragment gets its own data as arguments under the keys name, desc and imgId.
            Bundle bundle = new Bundle();
            bundle.putString("name", names[i]);
            bundle.putString("desc", briefs[i]);
            bundle.putInt("imgId", imgIds[i]);
            fragments[i].setArguments(bundle);
        }

        TreeAdapter adapter = new TreeAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);

    }

    /**
     * Opens MainActivity and finishes this screen so that back does not return to it.
     */
    public void onSkipClicked(View view) {
        if (getRetainedActivitySize() == 1) {
            jumpToActivity(MainActivity.class);
            finish();
        } else {
            jumpToActivity(MainActivity.class);
            finish();
        }
    }

    /**
     * Picking a tree leads to login, and finishing removes this screen from the back stack.
     */
    public void onTreeSelected(View view) {
        jumpToActivity(LoginActivity.class);
        finish();
    }

    private class TreeAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;

        public TreeAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the fragment the manager already holds, or a new one from getItem.
            // Either way, the page object is registered with the pager for its position before it
            // is returned.
            Object obj = super.instantiateItem(container, position);
            mViewPager.setObjectForPosition(obj, position);
            return obj;
        }

        @Override
        public int getCount() {
            return this.fragments.length;
        }
    }
}
