/*
 * Presenter for the article detail screen. Each public method forwards one request unchanged to an
 * ArticleDetailData created in the constructor. ArticleDetailData reports back through the
 * callbacks below, and each callback calls one IArticleDetailView method. No state is kept beyond
 * the three references, so results reach the view in whatever order the data layer delivers them.
 * Collect status, detail, collect, uncollect and watch count each have their own success and
 * failure callbacks, and so does praise. Network loss goes to one shared view method.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.ArticleDetailData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.view.IArticleDetailView;

/**
 * 文章详情Presenter
 */

public class ArticleDetailPresenter implements BasePresenter,
        ArticleDetailData.ArticleDetailCallback {

    private IArticleDetailView mView ;
    private ActivityFragmentActive mActive ;
    private ArticleDetailData mData ;

    /**
     * 构造方法
     * @param mView
     * @param mActive
     */
    public ArticleDetailPresenter ( IArticleDetailView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        // The presenter registers itself as the callback, so every reply from mData comes back to
        // the on... methods below. mView is assigned before this line, so it is in place before
        // any request can be made.
        this.mData = new ArticleDetailData( this, this.mActive ) ;
    }

    /**
     * 获取文章收藏状态
     * @param articleId
     */
    public void getArticleCollectStatus (int articleId) {
        // The result comes back through onRequestCollectStatusSuccess or
        // onRequestCollectStatusFailure.
        mData.requestArticleCollectStatus ( articleId ) ;
    }

    /**
     * 获取文章详细
     * @param articleId
     */
    public void getArticleDetail ( int articleId) {
        // The outcome comes back through onRequestArticleDetialSuccess or
        // onRequestArticleDetailFailure.
        mData.requestArticleDetail ( articleId ) ;
    }

    /**
     * 收藏/取消收藏文章
     * @param article  文章
     * @param collectId 收藏记录ID
     * @param isCollected 当前是否已收藏
     */
    public void changeArticleCollectStatus ( Article article, String collectId, boolean isCollected ) {
        // isCollected is passed on as is. Which value collects and which uncollects is decided in
        // the data layer, and the outcome comes back as separate collect and uncollect callbacks.
        mData.requestChangeArticleCollectStatus ( article, collectId, isCollected ) ;
    }

    /**
     * 更新文章浏览量
     * @param articleId
     */
    public void increaseArticleWatchNum ( String articleId ) {
        // The id is a String here, while the collect status and detail requests take an int, so
        // callers must pass the matching form. The outcome returns through the
        // onUpdateArticleWatchNum callbacks.
        mData.requestUpdateArticleWatchNum ( articleId ) ;
    }

    /**
     * 点赞
     * @param articleObjectId 文章ID
     */
    public void praiseArticle ( String articleObjectId ) {
        // Takes only the article's objectId string and forwards it as is.
        mData.requestPraiseArticle (articleObjectId);
    }

    @Override
    public void onRequestCollectStatusFailure( BusinessException e ) {
        mView.showGetArticleCollectStatusFailureView ( e ) ;
    }

    /**
     * Both values go to the view unchanged; what str holds is decided by the data layer.
     */
    @Override
    public void onRequestCollectStatusSuccess( String str, boolean isCollect ) {
        mView.showArticleCollectStatusView ( str, isCollect ) ;
    }

    @Override
    public void onUncollecArticleFailure( BusinessException e ) {
        mView.showUncollectArticleFailureView ( e ) ;
    }

    @Override
    public void onUncollecArticleSuccess( ) {
        mView.showUncollectArticleSuccessView ( ) ;
    }

    @Override
    public void onCollecArticleFailure( BusinessException e ) {
        mView.showCollectArticleFailureView ( e ) ;
    }

    /**
     * The id reported on a successful collect goes to the view unchanged.
     * changeArticleCollectStatus is the method that takes a collectId back.
     */
    @Override
    public void onCollecArticleSuccess( String id ) {
        mView.showCollectArticleSuccessView ( id ) ;
    }

    @Override
    public void onRequestArticleDetailFailure(BusinessException e) {
        mView.showGetArticleDetailFailureView ( e ) ;
    }

    @Override
    public void onRequestArticleDetialSuccess(Article article) {
        mView.showArticleDetailView ( article ) ;
    }

    /**
     * This one callback covers network loss for every request type, so the view cannot tell from
     * this call which request was affected.
     */
    @Override
    public void onNetworkLosted() {
        mView.showNetworkErrorView();
    }

    @Override
    public void onPraiseArticleFailure(BusinessException e) {
        mView.showPraiseArticleFailureView ( e ) ;
    }

    @Override
    public void onUpdateArticleWatchNumFailure(BusinessException e) {
        mView.showUpdateArticleWatchNumFailureView ( e ) ;
    }

    /**
     * The success callback carries no data, so the view must update its shown watch count itself.
     */
    @Override
    public void onUpdateArticleWatchNumSuccess() {
        mView.updateArticleWatchNumView ( ) ;
    }

    /**
     * The success callback carries no new praise count, so the view must update the number it
     * shows itself.
     */
    @Override
    public void onPraiseArticleSuccess() {
        mView.updateArticlePraiseNumView ( ) ;
    }
}
