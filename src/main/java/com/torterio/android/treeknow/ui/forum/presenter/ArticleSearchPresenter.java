/*
 * Presenter for article search. Its four public methods cover recent keywords, clearing history,
 * keyword search and hot spots, and each forwards to an ArticleSearchData owned by this presenter.
 * ArticleSearchData answers through nine callbacks, each mapped one-to-one onto an
 * IArticleSearchView method. The "nothing found" cases have callbacks of their own.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.ArticleSearchData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.ArticleHotSpot;
import com.torterio.android.treeknow.ui.forum.view.IArticleSearchView;

import java.util.List;

/**
 * 搜索presenter
 */

public class ArticleSearchPresenter implements BasePresenter,
        ArticleSearchData.ArticleSearchDataCallback {

    private IArticleSearchView mView ;
    private ActivityFragmentActive mActive;
    private ArticleSearchData mData ;

    /**
     * 构造方法
     * @param mView
     * @param mActive
     */
    public ArticleSearchPresenter ( IArticleSearchView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        // The presenter passes itself so that ArticleSearchData can reach the callbacks below.
        this.mData = new ArticleSearchData ( this, this.mActive ) ;
    }

    /**
     * 获取最近搜索关键词
     */
    public void getRecentSearchKeywords () {
        // The keywords come back through onRectentSearchKeywordGeted, or through
        // onNoRectentSearchKeywordExisted when there are none.
        mData.queryRecentSearchKeywords ( ) ;
    }

    /**
     * 清空最近搜索历史
     */
    public void clearRecentHistory () {
        // Completion is reported through onAllRecentSearchHistoryCleared, which carries no data.
        mData.clearRecentHistory ( ) ;
    }

    /**
     * 根据关键词搜索文章
     * @param keyword
     * @param isRecent
     */
    public void searchArticleByKeyword (String keyword, boolean isRecent) {
        // isRecent is passed through unchanged, and its effect is decided in ArticleSearchData.
        // Results return with a refresh flag through onQueryArticleSuccess, onQueryArticleFailure
        // or onNoArticlFounded.
        mData.searchArticleByKeyword ( keyword, isRecent ) ;
    }

    /**
     * 搜索热点
     */
    public void getSearchHotspots () {
        // Hot spots return through onSearchHotspotFound, onNoSearchHotspotFound or
        // onSearchHotspotFailure.
        mData.searchHotspots ( ) ;
    }


    @Override
    public void onSearchHotspotFound( List<ArticleHotSpot> hotspots ) {
        mView.showHotspotViews ( hotspots ) ;
    }

    @Override
    public void onSearchHotspotFailure( BusinessException e ) {
        mView.showSearchHotspotFailureViews ( e ) ;
    }

    /**
     * An empty hot spot result has its own view method, separate from
     * showSearchHotspotFailureViews, which receives the exception.
     */
    @Override
    public void onNoSearchHotspotFound( ) {
        mView.showNoHotspotFailureViews ( ) ;
    }

    @Override
    public void onAllRecentSearchHistoryCleared() {
        mView.showRecentSearchHistoryClearedView ( ) ;
    }

    @Override
    public void onNoRectentSearchKeywordExisted() {
        mView.showNoRectentSearchKeywordViews ( ) ;
    }

    @Override
    public void onRectentSearchKeywordGeted( List<String> keywords ) {
        mView.showRectentSearchKeywordGeted ( keywords ) ;
    }

    /**
     * isEnd goes to the view as given; it is not converted into the hasMore flag that the other
     * list presenters use.
     */
    @Override
    public void onQueryArticleSuccess ( List<Article> articles, boolean isEnd, boolean refresh ) {
        mView.showArticleListViews ( articles, isEnd, refresh ) ;
    }

    @Override
    public void onQueryArticleFailure(boolean refresh, BusinessException e) {
        mView.showArticleQueriedFailureViews ( refresh, e ) ;
    }

    /**
     * The no-result case keeps the refresh flag, so the view knows whether it came from a new
     * search or a later page.
     */
    @Override
    public void onNoArticlFounded(boolean refresh) {
        mView.showNoArticlFoundedViews ( refresh ) ;
    }
}
