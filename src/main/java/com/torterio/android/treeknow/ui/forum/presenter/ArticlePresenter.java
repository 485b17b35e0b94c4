/*
 * Presenter for the article list. getArticles chooses between refresh and append on the
 * ArticleData it owns. ArticleData calls back into four callbacks, and each passes its values
 * unchanged to one IArticleView method. The refresh flag returned in every callback lets the view
 * tell a reload from a next-page load.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.ArticleData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.HotArticle;
import com.torterio.android.treeknow.ui.forum.view.IArticleView;

import java.util.List;

public class ArticlePresenter implements BasePresenter, ArticleData.ArticleDataCallback {

    private IArticleView mView ;                 // 文章View
    private ActivityFragmentActive mActive ;
    private ArticleData mData ;                 // 文章数据访问类

    /**
     * 构造方法
     * @param mView
     * @param mActive
     */
    public ArticlePresenter ( IArticleView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        this.mData = new ArticleData ( this , this.mActive ) ;
    }

    /**
     * 获取文章列表
     * @param page   请求页码
     * @param append 补充
     */
    public void getArticles ( int page, boolean append ) {
        // The page number is passed through unchanged in both branches. For example,
        // getArticles(3, true) calls appendArticles(3), and getArticles(1, false) calls
        // refreshArticles(1).
        if ( append ) {
            mData.appendArticles ( page ) ;
        } else {
            mData.refreshArticles ( page ) ;
        }
    }

    @Override
    public void onNetworkLosted( boolean refresh ) {
        mView.showNoNetworkViews ( refresh ) ;
    }

    @Override
    public void onRequestFailure(boolean refresh, BusinessException e) {
        mView.showRequestArticlesError ( refresh, e ) ;
    }

    @Override
    public void onRequestNoData(boolean refresh) {
        // An empty page is reported apart from failure, so the view can show "no more" instead of
        // an error.
        mView.showRequestNoMoreArticles ( refresh ) ;
    }

    @Override
    public void onRequestSuccess(List<HotArticle> hotArticles, List<Article> articles, boolean hasMore, boolean refresh) {
        // Hot articles and regular articles arrive together in one callback, with hasMore for
        // paging.
        mView.showArticlesListView ( hotArticles, articles, hasMore, refresh ) ;
    }
}
