/*
 * Mediates between an IGoodsView and GoodsData for the goods list of one category. getAllTrees
 * passes the category id down. The callback methods, invoked by GoodsData, map network loss, empty
 * results, failure and success one to one onto the view's show methods.
 */
package com.torterio.android.treeknow.ui.goods.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.goods.data.GoodsData;
import com.torterio.android.treeknow.ui.goods.model.Goods;
import com.torterio.android.treeknow.ui.goods.view.IGoodsView;

import java.util.List;

public class GoodsPresenter implements BasePresenter, GoodsData.GoodsCallback {

    private IGoodsView mView;
    private ActivityFragmentActive mActive;
    private GoodsData mData;

    public GoodsPresenter(IGoodsView mView, ActivityFragmentActive mActive) {
        this.mView = mView;
        this.mActive = mActive;
        // Passing this makes the presenter the only receiver of this GoodsData's outcomes.
        this.mData = new GoodsData(this, mActive);
    }

    /**
     * 获取全部苗木列表
     */
    public void getAllTrees(int cid) {
        mData.requestAllTrees(cid);
    }

    @Override
    public void onNetworkLosted() {
        mView.showNoNetworkViews();
    }

    @Override
    public void onRequestSuccess(List<Goods> list) {
        // The list is never null or empty here, because GoodsData routes those cases to
        // onRequestNoData.
        mView.showTreeListViews(list);
    }

    @Override
    public void onRequestNoData() {
        mView.showNoDataViews();
    }

    @Override
    public void onRequestFailure(BusinessException e) {
        mView.showRequestErrorViews(e);
    }
}
