/*
 * Callbacks for a paged list of ArticleCollection items: a loaded page with refresh and has-more
 * flags, a request error, no more items, or no network.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.mine.model.ArticleCollection;

import java.util.List;

public interface IMyCollectionView {

    void showCollectionListView(List<ArticleCollection> collections, boolean isRefresh, boolean hasMore);
    void showRequestArticlesError(boolean isRefresh,BusinessException e);
    void showRequestNoMoreArticles(boolean isRefresh);
    void showNoNetworkViews(boolean isRefresh);

}
