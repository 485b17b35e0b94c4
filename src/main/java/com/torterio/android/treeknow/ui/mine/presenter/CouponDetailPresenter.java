/*
 * Connects the coupon detail screen to CouponDetailData: the view asks for one coupon by its id
 * string, and each data callback is passed straight to the matching view method.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.mine.data.CouponDetailData;
import com.torterio.android.treeknow.ui.mine.model.Coupon;
import com.torterio.android.treeknow.ui.mine.view.ICouponDetailView;

/**
 * @ Description 优惠详情MVP模型的Presenter
 */
public class CouponDetailPresenter implements BasePresenter,
        CouponDetailData.CouponDetailDataCallback {
    private ICouponDetailView mView;
    private ActivityFragmentActive mActive;
    private CouponDetailData mData;

    public CouponDetailPresenter(ICouponDetailView view,
                                 ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        // The data layer gets this presenter as its callback, so results come back through the
        // three overrides below.
        mData = new CouponDetailData(this, mActive);
    }

    /**
     * 获取优惠券详情内容
     */
    public void getCouponDetail(String cid) {
        mData.requestCouponDetail(cid);
    }

    /**
     * No isAppend flag travels with these callbacks, since only one coupon is loaded.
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
    public void onRequestSuccess(Coupon coupon) {
        mView.showCouponDetailView(coupon);
    }
}
