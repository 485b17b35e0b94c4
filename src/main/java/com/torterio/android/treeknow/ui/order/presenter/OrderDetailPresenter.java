/*
 * Connects the order detail screen to OrderDetailData. It requests the order for the logged-in
 * user and forwards each callback outcome to the matching IOrderDetailView method. The presenter
 * passes itself as the callback, so the view methods run from the data layer's asynchronous
 * result.
 */
package com.torterio.android.treeknow.ui.order.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.order.data.OrderDetailData;
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.ui.order.view.IOrderDetailView;

public class OrderDetailPresenter implements BasePresenter, OrderDetailData.OrderDetailCallback{
    private IOrderDetailView mView;
    private OrderDetailData mData;
    private ActivityFragmentActive mActive;

    public OrderDetailPresenter(IOrderDetailView view, ActivityFragmentActive active){
        mView = view;
        mActive = active;
        mData = new OrderDetailData(this, mActive);
    }

    public void getOrderDetail(int orderId){
        // The uid comes from the user stored in UserManager and is dereferenced directly, so a
        // user must be logged in before this is called. The lookup is scoped to that user's
        // orders.
        mData.requestOrderDetail(UserManager.getInstance(mActive.getContext()).getUser().getId(), orderId);
    }

    @Override
    public void onNetworkLosted() {
        mView.showNoNetworkViews();
    }

    @Override
    public void onRequestSuccess(Order order) {
        mView.showOrderViews(order);
    }

    @Override
    public void onRequestFailure(BusinessException e) {
        mView.showRequestErrorViews(e);
    }

    @Override
    public void onRequestNoData() {
        mView.showRequestNoOrderViews();
    }
}
