/*
 * Lists the four states the order detail screen renders, one for each outcome OrderDetailPresenter
 * forwards: order loaded, no network, request error and no order found.
 */
package com.torterio.android.treeknow.ui.order.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.order.model.Order;

public interface IOrderDetailView {
    void showOrderViews(Order order);
    void showNoNetworkViews();
    void showRequestErrorViews(BusinessException e);
    void showRequestNoOrderViews();
}
