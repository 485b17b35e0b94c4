/*
 * Fetches the one order that matches both the user id and the order id from Bmob, and reports it
 * through OrderDetailCallback. The network check runs first and returns early through
 * onNetworkLosted. Otherwise the asynchronous result is delivered only while the owning screen is
 * active: success with the first row, no data, or a failure wrapped in BusinessException.
 */
package com.torterio.android.treeknow.ui.order.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class OrderDetailData{
    private OrderDetailCallback mCallback;
    private ActivityFragmentActive mActive;

    public OrderDetailData(OrderDetailCallback callback, ActivityFragmentActive active){
        mCallback = callback;
        mActive = active;
    }

    public void requestOrderDetail(int uid, int orderId){
        if(!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted();
            return;
        }
        BmobQuery<Order> query = new BmobQuery<>();
        query.addWhereEqualTo("uid", uid);
        query.addWhereEqualTo("id", orderId);
        // Asks for at most one row, because only the first row of the result is used.
        query.setLimit(1);
        query.findObjects(new FindListener<Order>() {
            @Override
            public void done(List<Order> list, BmobException e) {
                // Results that arrive after the screen is gone are ignored.
                if(!mActive.isActive()){
                    return;
                }
                if(null == e){//请求成功
                    if(null == list || list.size() == 0){
                        mCallback.onRequestNoData();
                    }else{
                        mCallback.onRequestSuccess(list.get(0));
                    }
                }else{//请求出错
                    BusinessException exception = new BusinessException(e);
                    mCallback.onRequestFailure(exception);
                }
            }
        });
    }

    public interface OrderDetailCallback{
        void onNetworkLosted();
        void onRequestSuccess(Order order);
        void onRequestFailure(BusinessException e);
        void onRequestNoData();
    }
}
