/*
 * Hosts the user's orders in five tabs, each an OrderFragment filtered by a type constant: all,
 * pending payment, pending delivery, pending receive and pending comment. onCreate sets a white
 * status bar, inflates the layout, then sets up the toolbar. It connects the ViewPager to the
 * TabLayout through OrderAdapter, which builds all five fragments up front and returns their
 * titles by position.
 */
package com.torterio.android.treeknow.ui.order.view.activity;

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
import com.torterio.android.treeknow.ui.order.view.fragment.OrderFragment;

public class MyOrdersActivity extends BaseActivity{
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_my_orders);
        initData();
        initViews();
    }

    private void initViews(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_my_orders_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.my_order);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager = (ViewPager) findViewById(R.id.activity_my_orders_viewpager);
        mTabLayout = (TabLayout) findViewById(R.id.activity_my_orders_tabs);
        mViewPager.setAdapter(new OrderAdapter(getSupportFragmentManager()));
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the adapter
        // must be set first.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void initData(){

    }

    /**
     * fragments and titles are parallel arrays indexed by page position. Adding a tab needs an
     * entry in both, because getCount uses fragments.length while getPageTitle indexes titles.
     */
    private class OrderAdapter extends FragmentPagerAdapter{
        /**
         * Each fragment gets its type through a "type" argument bundle, so the value survives when
         * Android recreates the fragment.
         */
        private Fragment[] fragments = new Fragment[5];
        private int[] titles;

        public OrderAdapter(FragmentManager fm) {
            super(fm);
            fragments[0] = new OrderFragment();
            Bundle arg0 = new Bundle();
            arg0.putInt("type", OrderFragment.TYPE_ALL);
            fragments[0].setArguments(arg0);
            fragments[1] = new OrderFragment();
            Bundle arg1 = new Bundle();
            arg1.putInt("type", OrderFragment.TYPE_PAYMENT);
            fragments[1].setArguments(arg1);
            fragments[2] = new OrderFragment();
            Bundle arg2 = new Bundle();
            arg2.putInt("type", OrderFragment.TYPE_DELIVERY);
            fragments[2].setArguments(arg2);
            fragments[3] = new OrderFragment();
            Bundle arg3 = new Bundle();
            arg3.putInt("type", OrderFragment.TYPE_RECEIVE);
            fragments[3].setArguments(arg3);
            fragments[4] = new OrderFragment();
            Bundle arg4 = new Bundle();
            arg4.putInt("type", OrderFragment.TYPE_COMMENT);
            fragments[4].setArguments(arg4);
            titles = new int[]{R.string.all_orders, R.string.pending_payment_orders,
                    R.string.pending_delivery_orders, R.string.pending_receive_orders,
                    R.string.pending_comment_orders};
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
            // that position yet; otherwise it reuses the existing one.
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Resolves the string resource on each call, so the titles follow the current locale.
            return getString(titles[position]);
        }
    }


}
