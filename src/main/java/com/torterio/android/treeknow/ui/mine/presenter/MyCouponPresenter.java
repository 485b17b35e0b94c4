/*
 * Loads all coupons of the logged-in user in one request through MyCouponData. It then shows them,
 * a no-network view, an error or an empty state.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.mine.data.MyCouponData;
import com.torterio.android.treeknow.ui.mine.model.Coupon;
import com.torterio.android.treeknow.ui.mine.view.IMyCouponView;

import java.util.List;

/**
 * @ Description 我的优惠券Activity的Presenter层
 */
public class MyCouponPresenter implements BasePresenter,
        MyCouponData.MyCouponDataCallback {
    private IMyCouponView mView;
    private ActivityFragmentActive mActive;
    private MyCouponData mData;

    public MyCouponPresenter(IMyCouponView view,
                             ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new MyCouponData(this, mActive);
    }

    /**
     * 获取用户优惠券列表
     */
    public void getMyCoupons() {
        // The numeric id of the stored user selects which coupons are loaded.
        int uid = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestMyCoupons(uid);
    }

    /**
     * There is no paging here, so none of these callbacks carries an isAppend flag.
     */
    @Override
    public void onNetworkLosted() {
        mView.showNoNetworkViews();
    }

    @Override
    public void onRequestFailure(BusinessException e) {
        mView.showRequestCouponsError(e);
    }

    @Override
    public void onRequestSuccess(List<Coupon> list) {
        mView.showMyCouponListView(list);
    }

    @Override
    public void onRequestNoData() {
        // An empty result gets its own view, separate from a failure.
        mView.showRequestNoCoupons();
    }
}
