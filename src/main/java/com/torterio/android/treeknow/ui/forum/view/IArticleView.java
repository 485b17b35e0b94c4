/*
 * Callbacks for a paged article list that shows hot articles beside ordinary ones. Each callback
 * takes isNewQuery so the screen can treat a first load differently from a further page.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.HotArticle;

import java.util.List;

/**
 * 文章列表View
 * 提供显示文章列表界面的方法
 *
 */
public interface IArticleView {

    void showArticlesListView(List<HotArticle> hotArticles, List<Article> articles, boolean isNewQuery, boolean hasMore);
    void showRequestArticlesError(boolean isNewQuery,BusinessException e);
    void showNoNetworkViews(boolean isNewQuery);
    void showRequestNoMoreArticles(boolean isNewQuery);
}
