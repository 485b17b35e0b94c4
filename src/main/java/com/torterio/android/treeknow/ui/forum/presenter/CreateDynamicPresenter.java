/*
 * Presenter for posting a dynamic. postDynamic hands the text and picture files to
 * CreateDynamicData. CreateDynamicData reports back through three callbacks, which this presenter
 * forwards one-to-one to ICreateDynamicView.
 */
package com.torterio.android.treeknow.ui.forum.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.forum.data.CreateDynamicData;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.view.ICreateDynamicView;

import java.io.File;
import java.util.List;

/**
 * 动态创建Presentent
 */
public class CreateDynamicPresenter implements BasePresenter,
        CreateDynamicData.CreateDynamicCallback {

    private ICreateDynamicView mView ;
    private ActivityFragmentActive mActive ;
    private CreateDynamicData mData ;

    /**
     * 构造方法
     * @param mView 视图层
     * @param mActive 页面片段
     */
    public CreateDynamicPresenter ( ICreateDynamicView mView, ActivityFragmentActive mActive ) {
        this.mView = mView ;
        this.mActive = mActive ;
        // The presenter passes itself as the callback, so the three methods below receive the
        // result of postDynamic.
        this.mData = new CreateDynamicData ( this, this.mActive ) ;
    }

    /**
     * 提交动态
     * @param content
     * @param pictures
     */
    public void postDynamic (String content, List<File> pictures ) {
        // The picture list is handed over as the same object, not a copy. A null or empty list
        // also passes unchanged, and CreateDynamicData decides what happens then.
        mData.requestPostDynamic ( content, pictures ) ;
    }

    @Override
    public void onNetworkLosted() {
        mView.showNetworkErrorViews ( ) ;
    }

    @Override
    public void onRequestFailure(BusinessException e) {
        // Business errors and network loss reach the view through separate methods.
        mView.showRequestErrorViews ( e ) ;
    }

    @Override
    public void onRequestSuccess(Dynamic dynamic) {
        // The Dynamic shown is the one returned by the data layer after posting.
        mView.showPostDynamicSuccessView ( dynamic ) ;
    }
}
