/*
 * Callbacks a coupon detail screen receives: the coupon itself, a request error, or no network.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.mine.model.Coupon;

/**
 * 优惠券详情的View
 */

public interface ICouponDetailView {

    void showCouponDetailView(Coupon coupon);
    void showRequestCouponsError(BusinessException exception);
    void showNoNetworkViews();
}
