/*
 * Bridges the order list screen and OrderData. getOrdersByOrderStatus supplies the current user's
 * id and forwards the status and the append flag. Each OrderCallback result is passed straight to
 * the matching IOrderView method with the same isAppend flag, so the view can tell a first load
 * from a following page.
 */
package com.torterio.android.treeknow.ui.order.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.order.data.OrderData;
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.ui.order.view.IOrderView;

import java.util.List;

public class OrderPresenter implements BasePresenter, OrderData.OrderCallback{
    private IOrderView mView;
    private OrderData mData;
    private ActivityFragmentActive mActive;

    public OrderPresenter(IOrderView view, ActivityFragmentActive active){
        mView = view;
        mActive = active;
        mData = new OrderData(this, mActive);
    }

    public void getOrdersByOrderStatus(int orderStatus, boolean isAppend){
        // OrderData treats an orderStatus of -1 as no status filter. A user must be logged in,
        // because getUser() is dereferenced.
        mData.requestOrderByStatus(UserManager.getInstance(mActive.getContext()).getUser().getId(), orderStatus, isAppend);
    }

    @Override
    public void onNetworkLosted(boolean isAppend) {
        mView.showNoNetworkViews(isAppend);
    }

    @Override
    public void onRequestSuccess(List<Order> list, boolean isLastPage, boolean isAppend) {
        mView.showOrdersListView(list, isLastPage, isAppend);
    }

    @Override
    public void onRequestFailure(boolean isAppend, BusinessException e) {
        mView.showRequestOrdersErrorViews(isAppend, e);
    }

    @Override
    public void onRequestNoData(boolean isAppend) {
        // Called both when the first page is empty and when an append finds nothing older than the
        // last loaded id; isAppend tells the two cases apart.
        mView.showRequestNoMoreOrdersViews(isAppend);
    }
}
