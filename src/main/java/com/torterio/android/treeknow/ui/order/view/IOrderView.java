/*
 * Defines how the order list screen shows each paging outcome from OrderPresenter. Every method
 * carries isAppend so the view can either replace the list or add to it, and isLastPage tells it
 * whether more pages may follow.
 */
package com.torterio.android.treeknow.ui.order.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.order.model.Order;

import java.util.List;

public interface IOrderView {
    void showOrdersListView(List<Order> list, boolean isLastPage, boolean isAppend);
    void showRequestNoMoreOrdersViews(boolean isAppend);
    void showRequestOrdersErrorViews(boolean isAppend, BusinessException e);
    void showNoNetworkViews(boolean isAppend);
}
