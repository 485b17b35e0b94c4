/*
 * Shows a family's tasks in two swipeable tabs, each a task list fragment for the same family id,
 * and lets the family's leaders open the task creation screen. onCreate reads the Family from the
 * intent and works out from the signed-in user's id whether they lead it, and only then builds the
 * views, because both the pager adapter and the menu depend on that. The add action is inflated
 * only for leaders and starts hidden, and the page listener shows it only on the second tab.
 * Tapping it passes the family id to CreateFamilyTaskActivity. The view callbacks show request
 * errors as toasts or set the add item's visibility.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.family.model.Family;
import com.torterio.android.treeknow.ui.family.view.IFamilyTaskView;
import com.torterio.android.treeknow.ui.family.view.fragment.FamilyTaskListFragment;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.ToastUtils;

/**
 * 家庭任务Activity
 */
public class FamilyTaskActivity extends BaseActivity implements IFamilyTaskView {
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * Set from the "family" intent extra in initData and read by the pager adapter and the add
     * action, so it must be set before initViews runs.
     */
    private Family mFamily;
    private Toolbar mToolbar;

    /**
     * True when the signed-in user is the family's creator or honorary chieftain; it decides both
     * whether the add item is inflated and whether it is shown.
     */
    private boolean isFamily;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_family_task);
        // Must run before initViews, because the TaskAdapter constructor reads mFamily's fid.
        initData();
        initViews();
    }

    private void initData() {
        mFamily = (Family) getIntent().getSerializableExtra("family");
        User user = UserManager.getInstance(this).getUser();
        // The check compares user ids, so a user whose id equals honorary_chieftain_uid gets the
        // add action even when someone else created the family.
        isFamily = user.getId() == mFamily.getCreator_uid() || user.getId() == mFamily.getHonorary_chieftain_uid() || user.getId() == mFamily.getCreator_uid();
    }

    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.activity_family_task_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.task_message);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The listener does not check which item was tapped, so any toolbar item opens the create
        // screen.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Bundle bundle = new Bundle();
                // The create screen receives the family id under the "family_id" key.
                bundle.putInt("family_id", mFamily.getFid());
                jumpToActivity(CreateFamilyTaskActivity.class, bundle);
                return true;
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.activity_family_task_viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.activity_family_task_tabs);
        TaskAdapter taskAdapter = new TaskAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(taskAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                MenuItem item = mToolbar.getMenu().findItem(R.id.menu_add);
                // Non-leaders never get the item inflated, because onCreateOptionsMenu inflates it
                // only when isFamily is true, so findItem returns null for them.
                if (item == null) {
                    return;
                }
                // Tab 1 is the family task list, where tasks can be created; on tab 0 the item is
                // hidden even for leaders.
                if (position == 1 && isFamily) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFamily) {
            getMenuInflater().inflate(R.menu.add_menu, menu);
            MenuItem item = menu.findItem(R.id.menu_add);
            // Hidden at first because the pager opens on tab 0; the page listener reveals it on
            // tab 1.
            item.setVisible(false);
            return true;
        }
        // Non-leaders get no add item at all.
        return super.onCreateOptionsMenu(menu);
    }

    // pager adapter
    private class TaskAdapter extends FragmentPagerAdapter {
        /**
         * Both fragments are created up front in the constructor and returned by index, so
         * getCount is 2.
         */
        private Fragment[] fragments = new Fragment[2];
        private int[] titles;

        public TaskAdapter(FragmentManager fm) {
            super(fm);

            fragments[0] = new FamilyTaskListFragment();
            Bundle params1 = new Bundle();
            params1.putInt("fid", mFamily.getFid());
            // Tab 0 lists tasks of type 1 under the system task title, and tab 1 lists tasks of
            // type 0 under the family task title.
            params1.putInt("type", 1);
            fragments[0].setArguments(params1);

            Bundle params2 = new Bundle();
            params2.putInt("fid", mFamily.getFid());
            params2.putInt("type", 0);
            fragments[1] = new FamilyTaskListFragment();
            fragments[1].setArguments(params2);

            // Kept in the same order as fragments, so titles[i] labels fragments[i].
            titles = new int[]{R.string.system_task_title, R.string.family_task_title};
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
            return getString(titles[position]);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showRequestFamilyError(BusinessException e) {
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showNoNetworkViews() {
        ToastUtils.showToast(this, R.string.no_connection_error);
    }

    @Override
    public void showFamilyManageView(boolean isManager) {
        MenuItem item = mToolbar.getMenu().findItem(R.id.menu_add);
        // Visibility comes straight from isManager, whichever tab is showing.
        item.setVisible(isManager);
    }
}
