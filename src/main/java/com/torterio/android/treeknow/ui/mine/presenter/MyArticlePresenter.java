/*
 * Pages through the logged-in user's own articles. The view asks for a first load or an append,
 * and the presenter adds the user's numeric id and calls MyArticleData. The four callbacks return
 * to the view with the same isAppend flag.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.mine.data.MyArticleData;
import com.torterio.android.treeknow.ui.mine.view.IMyArticleView;

import java.util.List;

/**
 * @ Description 我的文章列表的Presenter对象
 */
public class MyArticlePresenter implements BasePresenter,
        MyArticleData.MyArticleDataCallback {
    private IMyArticleView mView;
    private ActivityFragmentActive mActive;
    private MyArticleData mData;

    public MyArticlePresenter(IMyArticleView view,
                              ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new MyArticleData(this, mActive);
    }

    /**
     * 获取用户文章列表
     */
    public void getArticles(boolean isAppend) {
        // The uid is read again on every call, so paging follows whichever user is stored at that
        // moment.
        int uid = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestArticles(uid, isAppend);
    }

    @Override
    public void onNetworkLosted(boolean isAppend) {
        mView.showNoNetworkViews(isAppend);
    }

    @Override
    public void onRequestFailure(boolean isAppend, BusinessException e) {
        mView.showRequestArticlesError(isAppend, e);
    }

    @Override
    public void onRequestSuccess(List<Article> list, boolean isLastPage, boolean isAppend) {
        // isLastPage comes from the data layer and tells the view whether to keep offering more
        // rows.
        mView.showArticlesListView(list, isLastPage, isAppend);
    }

    @Override
    public void onRequestNoData(boolean isAppend) {
        // No rows came back: the view is told there are no more articles, on a refresh as well as
        // on an append.
        mView.showRequestNoMoreArticles(isAppend);
    }
}
