/*
 * Loads a user's orders page by page from the Bmob backend, newest id first, and reports the
 * outcome through OrderCallback. Each call first checks the network, then builds a query from the
 * optional uid and status filters. On success it remembers the last id so that the next appended
 * request continues below it. mLastId is shared across calls, so an append must follow a
 * successful request on the same instance. Results that arrive after the screen is no longer
 * active are dropped.
 */
package com.torterio.android.treeknow.ui.order.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class OrderData extends BaseData{
    private OrderCallback mCallback;
    private ActivityFragmentActive mActive;

    private final int PAGE_SIZE = 10;
    /**
     * Stays -1 until a non-empty page arrives; after that it holds the smallest id of the last
     * page, since results are sorted by descending id.
     */
    private int mLastId = -1;

    public OrderData(OrderCallback callback, ActivityFragmentActive active){
        mCallback = callback;
        mActive = active;
    }

    /**
     * 请求订单列表
     * @param uid
     * @param orderStatus
     * @param isAppend
     */
    public void requestOrderByStatus(int uid, int orderStatus, final boolean isAppend){
        if(!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted(isAppend);
            return;
        }
        BmobQuery<Order> query = new BmobQuery<>();
        // A value of -1 means no filter, both for uid and for orderStatus.
        if(uid != -1)
            query.addWhereEqualTo("uid", uid);
        if(orderStatus != -1)
            query.addWhereEqualTo("status", orderStatus);
        // Keyset paging: if ids 50 down to 41 are loaded, mLastId is 41 and the next page asks for
        // id < 41.
        if(isAppend)
            query.addWhereLessThan("id", mLastId);
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<Order>() {
            @Override
            public void done(List<Order> list, BmobException e) {
                // Skip the callback once the activity or fragment is gone, so that the view is
                // never touched after it is destroyed.
                if(!mActive.isActive())
                    return;
                if(null != e){//请求失败
                    mCallback.onRequestFailure(isAppend, new BusinessException(e));
                }else{//请求成功
                    if(null == list || list.size() == 0){
                        mCallback.onRequestNoData(isAppend);
                    }else{
                        int count = list.size();
                        mLastId = list.get(count - 1).getId();
                        // A short page (fewer than 10 rows) marks the last page. A full page of
                        // exactly 10 is still reported as not last, so the next append may come
                        // back with no data.
                        mCallback.onRequestSuccess(list, count < PAGE_SIZE, isAppend);
                    }
                }
            }
        });
    }

    public interface OrderCallback{
        void onNetworkLosted(boolean isAppend);
        void onRequestSuccess(List<Order> list, boolean isLastPage,
                              boolean isAppend);
        void onRequestFailure(boolean isAppend, BusinessException e);
        void onRequestNoData(boolean isAppend);
    }
}
