/*
 * Loads the goods of one category from the Bmob backend, filtered by cid, and hands the outcome to
 * a GoodsCallback. requestAllTrees follows the same steps as the category loader: a connectivity
 * check, an asynchronous query, then a listener. The listener ignores results once mActive is
 * inactive and otherwise chooses failure, no data or success.
 */
package com.torterio.android.treeknow.ui.goods.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.goods.model.Goods;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class GoodsData extends BaseData {

    private GoodsCallback mCallback;
    private ActivityFragmentActive mActive;

    public GoodsData(GoodsCallback mCallback, ActivityFragmentActive mActive) {
        this.mCallback = mCallback;
        this.mActive = mActive;
    }

    /**
     * cid must match the cid column exactly; GoodsActivity passes -1 when its intent has no cid,
     * so the query then asks for cid equal to -1.
     */
    public void requestAllTrees(int cid) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }
        BmobQuery<Goods> query = new BmobQuery<>();
        query.addWhereEqualTo("cid", cid);
        // Returns at most 500 goods per category, in ascending id order.
        query.setLimit(500);
        query.order("+id");
        query.findObjects(new FindListener<Goods>() {
            @Override
            public void done(List<Goods> list, BmobException e) {
                // Skips every callback if the host stopped being active while the query was
                // running.
                if (!mActive.isActive()) {return;}
                if (e != null) {
                    mCallback.onRequestFailure(new BusinessException(e));
                }else {
                    int size = list == null ? 0 : list.size();
                    // A call that succeeds but returns zero rows reports onRequestNoData, never an
                    // empty success.
                    if (list == null || size == 0) {
                        mCallback.onRequestNoData();
                    } else {
                        mCallback.onRequestSuccess(list);
                    }
                }
            }
        });
    }

    public interface GoodsCallback {
        void onNetworkLosted();
        void onRequestSuccess(List<Goods> list);
        void onRequestNoData();
        void onRequestFailure(BusinessException e);
    }
}
