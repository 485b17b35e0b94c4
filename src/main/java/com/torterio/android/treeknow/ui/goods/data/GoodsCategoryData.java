/*
 * Fetches every goods category from the Bmob backend and reports the outcome through at most one
 * of the four GoodsCategoryCallback methods. requestTreeCategories first checks connectivity using
 * mActive's context and then runs an asynchronous query. The query's listener drops the result
 * once mActive is no longer active. Otherwise it sends an exception to onRequestFailure, a null or
 * empty list to onRequestNoData, and anything else to onRequestSuccess.
 */
package com.torterio.android.treeknow.ui.goods.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.goods.model.GoodsCategory;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class GoodsCategoryData extends BaseData {

    private GoodsCategoryCallback mCallback;
    private ActivityFragmentActive mActive;

    public GoodsCategoryData(GoodsCategoryCallback mCallback, ActivityFragmentActive mActive) {
        this.mCallback = mCallback;
        this.mActive = mActive;
    }

    public void requestTreeCategories() {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }
        BmobQuery<GoodsCategory> query = new BmobQuery<>();
        // Caps the result at 500 rows and sorts ascending on id, so no category past the 500th is
        // ever returned.
        query.setLimit(500);
        query.order("+id");
        query.findObjects(new FindListener<GoodsCategory>() {
            @Override
            public void done(List<GoodsCategory> list, BmobException e) {
                // The listener runs after the request finishes, so this guard stops callbacks into
                // a host that is no longer active.
                if (!mActive.isActive()) {return;}
                if (e != null) {
                    mCallback.onRequestFailure(new BusinessException(e));
                }else {
                    // Null and zero-length results both count as no data; for example, an empty
                    // list gives size 0 and goes to onRequestNoData, not onRequestSuccess.
                    int size = list == null ? 0 : list.size();
                    if (list == null || size == 0) {
                        mCallback.onRequestNoData();
                    } else {
                        mCallback.onRequestSuccess(list);
                    }
                }
            }
        });
    }

    /**
     * onNetworkLosted is called synchronously before any query is sent; the other three are called
     * later from the query listener.
     */
    public interface GoodsCategoryCallback {
        void onNetworkLosted();
        void onRequestSuccess(List<GoodsCategory> list);
        void onRequestNoData();
        void onRequestFailure(BusinessException e);
    }
}
