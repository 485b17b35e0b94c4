package com.torterio.android.treeknow.ui.home.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.home.model.TreeHoleMessage;

import java.util.List;

/**
 * ITreeHoleMessageView
 */

public interface ITreeHoleMessageView {

    /**
     * 网络无连接
     *
     * @param isRefresh
     * @param isLoadMore
     */
    void showNoNetworkViews(boolean isRefresh, boolean isLoadMore);

    /**
     * 请求失败View
     * @param isRefresh
     */
    void showTreeHoleMessageFailureView(boolean isRefresh, BusinessException e);

    /**
     * 请求成功，无留言View
     *
     * @param isRefresh
     */
    void showNoTreeHoleMessageView(boolean isRefresh);

    /**
     * 请求成功，并有留言View
     *
     * @param messages
     * @param hasNoMore
     * @param isLoadMore
     */
    void showTreeHoleMessageSuccessView(List<TreeHoleMessage> messages, boolean hasNoMore, boolean isLoadMore);
}
