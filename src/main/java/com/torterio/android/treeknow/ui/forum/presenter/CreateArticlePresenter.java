/*
 * Presenter for the article creation screen. postArticle forwards the title, cover and content to
 * a CreateArticleData built with this presenter as its callback. The three callbacks hand network
 * loss, a BusinessException or the created Article to ICreateArticleView. No input is checked
 * here, so null or empty strings reach CreateArticleData unchanged.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.CreateArticleData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.view.ICreateArticleView;

/**
 * 文章创建页面Presentent
 */

public class CreateArticlePresenter implements BasePresenter,
        CreateArticleData.CreateArtcileCallback {

    private ICreateArticleView mView ;
    private ActivityFragmentActive mActive ;
    private CreateArticleData mData ;

    /**
     * 构造方法
     * @param mView
     * @param mActive
     */
    public CreateArticlePresenter ( ICreateArticleView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        // The presenter registers itself as the callback, so the outcome of postArticle arrives in
        // one of the three methods below.
        this.mData = new CreateArticleData ( this, this.mActive ) ;
    }

    /**
     * 提交文章请求
     * @param title  文章标题
     * @param cover  文章封面
     * @param content 文章内容
     */
    public void postArticle (String title, String cover, String content ) {
        // cover is a String here, while CreateDynamicPresenter takes its pictures as a list of
        // File objects.
        mData.requestPostArticle ( title, cover, content ) ;
    }

    @Override
    public void onNetworkLosted() {
        mView.showNetworkErrorViews ( ) ;
    }

    /**
     * Business errors and network loss go to separate view methods, so the view can react to each
     * differently.
     */
    @Override
    public void onRequestFailure( BusinessException e ) {
        mView.showRequestErrorViews ( e ) ;
    }

    @Override
    public void onRequestSuccess ( Article article ) {
        // The Article shown is the one produced by CreateArticleData, not one built here from the
        // inputs.
        mView.showPostArticleSuccessView ( article ) ;
    }
}
