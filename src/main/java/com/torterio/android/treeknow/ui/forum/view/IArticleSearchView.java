/*
 * Callbacks for an article search screen: hot search topics, the recent keyword history and its
 * clearing, and paged search results. The search-result callbacks take isNewQuery so the screen
 * can tell a fresh search from loading a further page.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.ArticleHotSpot;

import java.util.List;

/**
 *  文章搜索界面View
 *
 */
public interface IArticleSearchView {
    void showHotspotViews(List<ArticleHotSpot> hotspots);
    void showNoHotspotFailureViews();
    void showSearchHotspotFailureViews(BusinessException e);
    void showRectentSearchKeywordGeted(List<String> keywords);
    void showNoRectentSearchKeywordViews();
    void showRecentSearchHistoryClearedView();
    void showNoArticlFoundedViews(boolean isNewQuery);
    void showArticleQueriedFailureViews(boolean isNewQuery, BusinessException e);
    /**
     * hasMore comes with each result page so the screen can decide whether to offer loading
     * another page.
     */
    void showArticleListViews(List<Article> articles, boolean isNewQuery, boolean hasMore);
}
