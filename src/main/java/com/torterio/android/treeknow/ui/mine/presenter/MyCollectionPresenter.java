/*
 * Pages through the logged-in user's article collections the same way. The view asks for a load or
 * an append, and the presenter adds the numeric user id for MyCollectionData. Each callback
 * returns to the view with its isAppend flag.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.mine.data.MyCollectionData;
import com.torterio.android.treeknow.ui.mine.model.ArticleCollection;
import com.torterio.android.treeknow.ui.mine.view.IMyCollectionView;

import java.util.List;

/**
 * @ Description 我的收藏列表的Presenter层实现
 */
public class MyCollectionPresenter implements BasePresenter,
        MyCollectionData.MyCollectionDataCallback {
    private IMyCollectionView mView;
    private ActivityFragmentActive mActive;
    private MyCollectionData mData;

    public MyCollectionPresenter(IMyCollectionView view,
                                 ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new MyCollectionData(this, mActive);
    }

    /**
     * 获取我的收藏列表
     */
    public void getCollections(boolean isAppend) {
        // uid is the numeric id of the user stored in UserManager, read on each call.
        int uid = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestCollections(uid, isAppend);
    }


    @Override
    public void onNetworkLosted(boolean isAppend) {
        mView.showNoNetworkViews(isAppend);
    }

    @Override
    public void onRequestFailure(boolean isAppend, BusinessException e) {
        // Failure and no-data reuse the article-named methods of IMyCollectionView.
        mView.showRequestArticlesError(isAppend, e);
    }

    @Override
    public void onRequestSuccess(List<ArticleCollection> list, boolean isLastPage,
                                 boolean isAppend) {
        // ArticleCollection rows go to the list view together with isLastPage and isAppend.
        mView.showCollectionListView(list, isLastPage, isAppend);
    }

    @Override
    public void onRequestNoData(boolean isAppend) {
        mView.showRequestNoMoreArticles(isAppend);
    }
}
