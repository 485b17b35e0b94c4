/*
 * Callbacks for a paged article list: no network, request error, no more data, or a page of
 * articles, each carrying isRefresh to tell a reload from an appended page.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Article;

import java.util.List;

/**
 * 我的文章View
 */

public interface IMyArticleView {

    void showNoNetworkViews(boolean isRefresh);
    void showRequestArticlesError(boolean isRefresh,BusinessException exception);
    void showRequestNoMoreArticles(boolean isRefresh);
    void showArticlesListView(List<Article> articles,boolean isRefresh,boolean hasMore);

}
