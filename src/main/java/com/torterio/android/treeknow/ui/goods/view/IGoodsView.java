/*
 * Lists the display states a goods list screen must offer: offline, empty, failed with an
 * exception, and showing the fetched goods.
 */
package com.torterio.android.treeknow.ui.goods.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.goods.model.Goods;

import java.util.List;

public interface IGoodsView {
    void showNoNetworkViews();
    void showNoDataViews();
    void showRequestErrorViews(BusinessException e);
    void showTreeListViews(List<Goods> list);
}
