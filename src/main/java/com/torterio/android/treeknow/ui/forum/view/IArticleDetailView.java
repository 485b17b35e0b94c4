/*
 * Callbacks an article detail screen implements to hear the outcome of loading the article,
 * reading or toggling its collect state, praising it and counting a view. Each failure callback
 * carries the BusinessException for the screen to report.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Article;

public interface IArticleDetailView {
    /**
     * ArticleDetailActivity keeps collectId and passes it back with isCollected when the user
     * toggles the collect state.
     */
    void showArticleCollectStatusView(String collectId, boolean isCollected);
    void showGetArticleCollectStatusFailureView(BusinessException e);
    void showUncollectArticleFailureView(BusinessException e);
    void showUncollectArticleSuccessView();
    void showCollectArticleFailureView(BusinessException e);
    void showCollectArticleSuccessView(String collectId);
    void showArticleDetailView(Article article);
    void showGetArticleDetailFailureView(BusinessException e);
    void showNetworkErrorView();
    void showPraiseArticleFailureView(BusinessException e);
    /**
     * Carries no count; ArticleDetailActivity adds one to its local praise count itself.
     */
    void updateArticlePraiseNumView();
    void showUpdateArticleWatchNumFailureView(BusinessException e);
    void updateArticleWatchNumView();
}
