/*
 * Shows the signed-in user's coupons under two tabs (energy and discount), each with four status
 * filters: all, unused, used and overdue. The presenter is built with this activity as its view
 * and is asked for the whole coupon list on start, on pull-to-refresh and on reload. Its results
 * come back through the show* callbacks. showMyCouponListView tallies eight per-category,
 * per-status counters and keeps the list. filterCoupons then relabels the filters and rebuilds the
 * visible list from the stored list, the current type and the current status. Each tab or filter
 * click changes type or status and calls filterCoupons again, with no new request.
 */
package com.torterio.android.treeknow.ui.mine.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.mine.adapter.CouponAdapter;
import com.torterio.android.treeknow.ui.mine.model.Coupon;
import com.torterio.android.treeknow.ui.mine.presenter.MyCouponPresenter;
import com.torterio.android.treeknow.ui.mine.view.IMyCouponView;
import com.torterio.android.treeknow.views.LoadView;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：我的优惠券
 *
 */
public class MyCouponActivity extends BaseActivity implements IMyCouponView, View.OnClickListener
{
    private LoadView mLoadView;
    private TextView mEnergyTabView;
    private TextView mDiscountTabView;
    private TextView mAllView;
    private TextView mUnusedView;
    private TextView mUsedView;
    private TextView mOverdueView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    private MyCouponPresenter mPresenter;
    /**
     * The list from the last successful load, held by reference; filterCoupons reads it on every
     * tab or filter change.
     */
    private List<Coupon> mCoupons;
    private CouponAdapter mAdapter;

    /**
     * Compared directly with Coupon.getCategory(), so these values must match the category codes
     * in the coupon data.
     */
    private final int TYPE_ENERGY = 0;//能量券
    private final int TYPE_DISCOUNT = 1;//满减券

    /**
     * The four status values are the cases of the switch in filterCoupons; a status outside them
     * matches no coupon.
     */
    private final int STATUS_ALL = 0;//全部
    private final int STATUS_UNUESD = 1;//未使用
    private final int STATUS_USED = 2;//已使用
    private final int STATUS_OVERDUE = 3;//已过期

    private int type = TYPE_ENERGY;//默认能量券
    private int status = STATUS_ALL;//默认全部
    /**
     * The filter view currently marked selected, so the next choice can unselect it. It starts
     * null; showMyCouponListView sets it to the "all" filter on the first load.
     */
    private TextView mLastStatusView;
    
    //能量券各种数量
    private int allEnergyCount = 0;
    private int unusedEnergyCount = 0;
    private int usedEnergyCount = 0;
    private int overdueEnergyCount = 0;
    
    //满减券各种数量
    private int allDiscountCount = 0;
    private int unusedDiscountCount = 0;
    private int usedDiscountCount = 0;
    private int overdueDiscountCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_my_coupon);
        initData();
        initViews();
    }

    private void initData()
    {
        // Must run before initViews, because initViews already calls mPresenter.getMyCoupons() and
        // wires it into the refresh and reload listeners.
        mPresenter = new MyCouponPresenter(this, mActive);
    }

    private void initViews()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_my_coupon_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.my_coupon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_my_coupon_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_my_coupon_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLoadView = (LoadView) findViewById(R.id.activity_my_coupon_load);

        mEnergyTabView = (TextView) findViewById(R.id.activity_my_coupon_energy_tab);
        mDiscountTabView = (TextView) findViewById(R.id.activity_my_coupon_discount_tab);
        mAllView = (TextView) findViewById(R.id.activity_my_coupon_filter_all);
        mUnusedView = (TextView) findViewById(R.id.activity_my_coupon_filter_unused);
        mUsedView = (TextView) findViewById(R.id.activity_my_coupon_filter_used);
        mOverdueView = (TextView) findViewById(R.id.activity_my_coupon_filter_overdue);

        mEnergyTabView.setOnClickListener(this);
        mDiscountTabView.setOnClickListener(this);
        mAllView.setOnClickListener(this);
        mUnusedView.setOnClickListener(this);
        mUsedView.setOnClickListener(this);
        mOverdueView.setOnClickListener(this);
        
        // Only the selected state is set here, not mLastStatusView; that is left to the first
        // showMyCouponListView call.
        mAllView.setSelected(true);
        
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh reloads the full list; the result goes through
                // showMyCouponListView again, which resets all counters before counting.
                mPresenter.getMyCoupons();
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener()
        {
            @Override
            public void onReloadClicked()
            {
                mPresenter.getMyCoupons();
            }
        });
        
        mPresenter.getMyCoupons();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mCoupons != null)
            mCoupons.clear();
        // mCoupons is the same list object the presenter passed to showMyCouponListView, so
        // clear() empties that list too, not a copy.
        mCoupons = null;
    }

    @Override
    public void onClick(View v)
    {
        // Every branch that changes state ends in break and falls through to filterCoupons.
        // Clicking the tab or filter that is already active returns early, so the list is not
        // rebuilt for nothing.
        switch (v.getId())
        {
            case R.id.activity_my_coupon_energy_tab:
            {
                // Switching tabs also resets the status filter to "all". The active tab gets 16sp
                // text and the other 12sp, so the text size is the only tab highlight.
                if (type == TYPE_ENERGY)
                    return;//如果已经被选中，则返回
                type = TYPE_ENERGY;
                status = STATUS_ALL;
                mEnergyTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mDiscountTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                if (mLastStatusView != null)
                    mLastStatusView.setSelected(false);
                mAllView.setSelected(true);
                mLastStatusView = mAllView;
                break;
            }
            case R.id.activity_my_coupon_discount_tab:
            {
                if (type == TYPE_DISCOUNT)
                    return;//如果已经被选中，则返回
                type = TYPE_DISCOUNT;
                status = STATUS_ALL;
                mEnergyTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                mDiscountTabView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (mLastStatusView != null)
                    mLastStatusView.setSelected(false);
                mAllView.setSelected(true);
                mLastStatusView = mAllView;
                break;
            }
            case R.id.activity_my_coupon_filter_all:
            {
                if (status == STATUS_ALL)
                    return;//如果已经被选中，则返回
                status = STATUS_ALL;
                if (mLastStatusView != null)
                    mLastStatusView.setSelected(false);
                mAllView.setSelected(true);
                mLastStatusView = mAllView;
                break;
            }
            case R.id.activity_my_coupon_filter_unused:
            {
                if (status == STATUS_UNUESD)
                    return;//如果已经被选中，则返回
                status = STATUS_UNUESD;
                if (mLastStatusView != null)
                    mLastStatusView.setSelected(false);
                mUnusedView.setSelected(true);
                mLastStatusView = mUnusedView;
                break;
            }
            case R.id.activity_my_coupon_filter_used:
            {
                if (status == STATUS_USED)
                    return;//如果已经被选中，则返回
                status = STATUS_USED;
                if (mLastStatusView != null)
                    mLastStatusView.setSelected(false);
                mUsedView.setSelected(true);
                mLastStatusView = mUsedView;
                break;
            }
            case R.id.activity_my_coupon_filter_overdue:
            {
                if (status == STATUS_OVERDUE)
                    return;//如果已经被选中，则返回
                status = STATUS_OVERDUE;
                if (mLastStatusView != null)
                    mLastStatusView.setSelected(false);
                mOverdueView.setSelected(true);
                mLastStatusView = mOverdueView;
                break;
            }
            default:
                break;
        }
        filterCoupons();
    }

    @Override
    public void showNoNetworkViews()
    {
        // Each failure callback stops the refresh spinner first; otherwise a pull-to-refresh that
        // fails would keep spinning.
        mRefreshLayout.setRefreshing(false);
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
    }

    @Override
    public void showRequestCouponsError(BusinessException e)
    {
        mRefreshLayout.setRefreshing(false);
        mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
    }

    @Override
    public void showRequestNoCoupons()
    {
        mRefreshLayout.setRefreshing(false);
        mLoadView.setStatus(LoadView.LoadStatus.No_Data);
    }

    @Override
    public void showMyCouponListView(List<Coupon> coupons)
    {
        // The counters are reset because this callback runs again on every refresh; without the
        // reset the totals would add up across loads.
        allEnergyCount = 0;
        unusedEnergyCount = 0;
        usedEnergyCount = 0;
        overdueEnergyCount = 0;
        allDiscountCount = 0;
        unusedDiscountCount = 0;
        usedDiscountCount = 0;
        overdueDiscountCount = 0;

        mRefreshLayout.setVisibility(View.VISIBLE);
        mLoadView.setStatus(LoadView.LoadStatus.Normal);
        mRefreshLayout.setRefreshing(false);
        long currentTime = System.currentTimeMillis();
        // Each coupon lands in exactly one status per category, checked in this order: used first,
        // then expired, then unused. A used coupon counts as used even if its period has passed.
        // Any category other than TYPE_ENERGY is counted under the discount tab. Example: an
        // energy coupon used, an energy coupon still valid and a discount coupon past its period
        // give allEnergy=2, usedEnergy=1, unusedEnergy=1, allDiscount=1, overdueDiscount=1.
        for (Coupon coupon : coupons){
            if (coupon.getUsed()){//已经使用的
                if (coupon.getCategory() == TYPE_ENERGY){
                    usedEnergyCount++;
                    allEnergyCount++;
                }else {
                    usedDiscountCount++;
                    allDiscountCount++;
                }
            }else {//过期或者未使用
                // Expiry is start plus duration, compared with System.currentTimeMillis(), so both
                // are taken as milliseconds. Example: start 1,000,000 and duration 86,400,000
                // expire once the clock passes 87,400,000. At exactly 87,400,000 the coupon still
                // counts as unused.
                if (currentTime > coupon.getStart_datetime()+coupon.getEffective_duration()){//过期
                    if (coupon.getCategory() == TYPE_ENERGY){
                        overdueEnergyCount++;
                        allEnergyCount++;
                    }else {
                        overdueDiscountCount++;
                        allDiscountCount++;
                    }
                }else {
                    if (coupon.getCategory() == TYPE_ENERGY){
                        unusedEnergyCount++;
                        allEnergyCount++;
                    }else {
                        unusedDiscountCount++;
                        allDiscountCount++;
                    }
                }
            }
        }
        // The tab labels always show that category's total, whichever status filter is active.
        mEnergyTabView.setText(String.format(getString(R.string.energy_prefix),allEnergyCount));
        mDiscountTabView.setText(String.format(getString(R.string.coupon_prefix),allDiscountCount));
        
        // Sets the default selection only on the first load; after that, a refresh keeps whatever
        // filter the user last chose.
        if (mLastStatusView == null){
            mAllView.setSelected(true);
            mLastStatusView = mAllView;
        }
        
        // The tabs container is shown only after data has arrived, so the tabs are never clickable
        // before mCoupons holds a list from a successful load.
        findViewById(R.id.activity_my_coupon_tabs).setVisibility(View.VISIBLE);
        this.mCoupons = coupons;
        filterCoupons();
    }
    
    /**
     * Uses the counters from the last load for the labels, but re-reads the clock for the
     * unused/overdue split. The list therefore follows the current time, while the labels follow
     * load time.
     */
    private void filterCoupons(){
        List<Coupon> result = new ArrayList<>();
        // Each filter label is set from the counter matching the active tab and its status, so
        // switching tabs rewrites all four labels.
        if (type == TYPE_ENERGY){
            mAllView.setText(String.format(getString(R.string.coupon_filter_all),allEnergyCount));
            mUnusedView.setText(String.format(getString(R.string.coupon_filter_unused),unusedEnergyCount));
            mUsedView.setText(String.format(getString(R.string.coupon_filter_used),usedEnergyCount));
            mOverdueView.setText(String.format(getString(R.string.coupon_filter_overdue),overdueEnergyCount));
        }else {
            mAllView.setText(String.format(getString(R.string.coupon_filter_all),allDiscountCount));
            mUnusedView.setText(String.format(getString(R.string.coupon_filter_unused),unusedDiscountCount));
            mUsedView.setText(String.format(getString(R.string.coupon_filter_used),usedDiscountCount));
            mOverdueView.setText(String.format(getString(R.string.coupon_filter_overdue),overdueDiscountCount));
        }
        long currentTime = System.currentTimeMillis();
        for (Coupon coupon : mCoupons){
            // Only coupons whose category equals the active type are kept; the status switch then
            // narrows them with the same used/expired rules as the counting loop.
            if (coupon.getCategory() == type) {
                switch (status){
                    case STATUS_ALL:
                        result.add(coupon);
                        break;
                    case STATUS_UNUESD :
                        if (!coupon.getUsed() && (currentTime <= coupon.getStart_datetime()+coupon.getEffective_duration()))
                            result.add(coupon);
                        break;
                    case STATUS_USED:
                        if (coupon.getUsed())
                            result.add(coupon);
                        break;
                    case STATUS_OVERDUE:
                        if (!coupon.getUsed() && (currentTime > coupon.getStart_datetime()+coupon.getEffective_duration()))
                            result.add(coupon);
                        break;
                    default:
                        break;
                }
            }
        }
        // The adapter is created on the first filter and reused afterwards; later calls only swap
        // in the new result list through refreshData.
        if (mAdapter == null){
            mAdapter = new CouponAdapter(this, mRecyclerView, result);
            mAdapter.setOnItemClickedListener(new CouponAdapter.OnItemClickedListener()
            {
                @Override
                public void onItemClicked(Coupon coupon, int position)
                {
                    Bundle args = new Bundle();
                    args.putSerializable("coupon", coupon);
                    // The clicked Coupon is passed whole as a Serializable under the key "coupon".
                    jumpToActivity(CouponDetailActivity.class, args);
                }

                @Override
                public void onUserCouponClicked(Coupon coupon)
                {
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            // Set to NoMore because the presenter returns the whole list at once; there is no next
            // page to load here.
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        }else {
            mAdapter.refreshData(result);
        }
    }
}
