/*
 * Outcomes of posting an article: no network, a request error, or success with the created
 * Article.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Article;

public interface ICreateArticleView {
    void showNetworkErrorViews();
    void showRequestErrorViews(BusinessException e);
    void showPostArticleSuccessView(Article article);
}
