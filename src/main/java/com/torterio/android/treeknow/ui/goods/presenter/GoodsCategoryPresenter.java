/*
 * Connects an IGoodsCategoryView to GoodsCategoryData. The view asks for categories and the
 * presenter passes the request on. As the data layer's callback, the presenter turns each outcome
 * into the matching view method. It builds its own GoodsCategoryData with itself as callback, so
 * each presenter owns one data object and receives only that object's results.
 */
package com.torterio.android.treeknow.ui.goods.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.goods.data.GoodsCategoryData;
import com.torterio.android.treeknow.ui.goods.model.GoodsCategory;
import com.torterio.android.treeknow.ui.goods.view.IGoodsCategoryView;

import java.util.List;

public class GoodsCategoryPresenter implements BasePresenter, GoodsCategoryData.GoodsCategoryCallback {

    private IGoodsCategoryView mView;
    private ActivityFragmentActive mActive;
    private GoodsCategoryData mData;

    public GoodsCategoryPresenter(IGoodsCategoryView mView, ActivityFragmentActive mActive) {
        this.mView = mView;
        this.mActive = mActive;
        this.mData = new GoodsCategoryData(this, mActive);
    }

    /**
     * 获取全部苗木分类
     */
    public void getAllTreeCategories() {
        // Returns at once; the result arrives later through one of the callback methods below, or
        // not at all if mActive has become inactive.
        mData.requestTreeCategories();
    }

    @Override
    public void onNetworkLosted() {
        mView.showNoNetworkViews();
    }

    @Override
    public void onRequestSuccess(List<GoodsCategory> list) {
        mView.showTreeCategoryViews(list);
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
