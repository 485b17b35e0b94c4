/*
 * Callbacks for the coupon list screen: the list, an error, an empty result or no network, none of
 * them with a refresh or paging flag.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.mine.model.Coupon;

import java.util.List;

/**
 * MyCouponActivity's View interface
 */

public interface IMyCouponView {

    void showRequestCouponsError(BusinessException exception);
    void showMyCouponListView(List<Coupon> coupons);
    void showRequestNoCoupons();
    void showNoNetworkViews();

}
