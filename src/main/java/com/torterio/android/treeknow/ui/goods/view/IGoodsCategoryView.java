/*
 * Lists the display states a category screen must provide: no network, no data, a request error
 * with its exception, and the loaded category list.
 */
package com.torterio.android.treeknow.ui.goods.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.goods.model.GoodsCategory;

import java.util.List;

public interface IGoodsCategoryView {
    void showNoNetworkViews();
    void showNoDataViews();
    void showRequestErrorViews(BusinessException e);
    void showTreeCategoryViews(List<GoodsCategory> list);
}
