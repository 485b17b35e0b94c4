/*
 * Lists article collections page by page from MyCollectionPresenter, following the same pattern as
 * the article list: mAdapter stays null until the first result, and until then callbacks drive the
 * LoadView. Tapping a row opens ArticleDetailActivity for a result and records the row in
 * mClickPosition. A RESULT_OK answer then removes that row locally instead of reloading.
 * mClickPosition is kept in the saved instance state so it survives the activity being recreated
 * while the detail screen is open.
 */
package com.torterio.android.treeknow.ui.mine.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.mine.adapter.ArticleCollectionAdapter;
import com.torterio.android.treeknow.ui.mine.model.ArticleCollection;
import com.torterio.android.treeknow.ui.mine.presenter.MyCollectionPresenter;
import com.torterio.android.treeknow.ui.mine.view.IMyCollectionView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

public class MyCollectionActivity extends BaseActivity implements IMyCollectionView {

    /**
     * The request code that onActivityResult matches to recognise a return from the detail screen.
     */
    private final int REQUEST_ARTICLE_DETAIL = 100;

    private MyCollectionPresenter mPresenter;
    private LoadView mLoadView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ArticleCollectionAdapter mAdapter;
    /**
     * Index of the last tapped row; it is only meaningful while a detail screen started from this
     * list is open.
     */
    private int mClickPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_my_collection);
        // Restored before the views are built; on a fresh start the Bundle is null and the
        // position stays 0.
        if (savedInstanceState != null) {
            mClickPosition = savedInstanceState.getInt("click_position");
        }
        initData();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mPresenter = new MyCollectionPresenter(this, mActive);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.activity_my_collection_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.my_collection_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadView = findViewById(R.id.activity_my_collection_load);
        mRefreshLayout = findViewById(R.id.activity_my_collection_refresh);
        mRecyclerView = findViewById(R.id.activity_my_collection_listview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        LineDividerDecoration decoration = new LineDividerDecoration(this);
        mRecyclerView.addItemDecoration(decoration);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getCollections(false);
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getCollections(false);
            }
        });
        //进行第一次数据的加载操作
        mPresenter.getCollections(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that, after recreation, the result handler still removes the row that was
        // tapped, not row 0.
        outState.putInt("click_position", mClickPosition);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the RESULT_CANCELED from a back press, leaves
        // the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_ARTICLE_DETAIL) {
            // mAdapter can be null here if the screen was recreated and its first load has not
            // finished yet; that load fetches the list afresh.
            if (mAdapter != null) {
                // For example, if row 3 was tapped and the detail screen returned RESULT_OK, row 3
                // is removed from the adapter without a new request.
                mAdapter.removeItemWithPosition(mClickPosition);
            }
        }
    }

    @Override
    public void showRequestArticlesError(boolean isLoadMore, BusinessException e) {
        // Before the first list, the error fills the LoadView. Afterwards, a toast is shown, and
        // either the refresh spinner is stopped or the load-more footer is set to Failure.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, getString(R.string.network_error));
        } else {
            //显示提示
            ToastUtils.showToast(this, R.string.network_error);
            //视图改变
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    @Override
    public void showRequestNoMoreArticles(boolean isLoadMore) {
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else {
            //显示已加载完全状态
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            //刷新视图
            if (!isLoadMore) {
                // An empty refresh clears the shown rows; the footer has already been set to
                // NoMore above.
                mAdapter.refreshData(null);
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showCollectionListView(List<ArticleCollection> collections, boolean isFirst, boolean isLoadMore) {
        if (mAdapter == null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            // Unlike the article list, the first page is passed to the constructor, so no
            // refreshData call follows.
            mAdapter = new ArticleCollectionAdapter(this, collections, mRecyclerView);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Passing true asks the presenter for the next page rather than a restart.
                    mPresenter.getCollections(true);
                }
            });
            mAdapter.setOnCollectionClickedListener(new ArticleCollectionAdapter.OnCollectionClickedListener() {
                @Override
                public void onCollectionClicked(int position, ArticleCollection collection) {
                    // The detail screen receives the collection's fields one by one under separate
                    // keys, with anchor_id passed as a Serializable.
                    Bundle bundle = new Bundle();
                    bundle.putString("title", collection.getTitle());
                    bundle.putString("anchor_name", collection.getAnchor_name());
                    bundle.putSerializable("anchor_id", collection.getAnchor_id());
                    bundle.putLong("datetime", collection.getDatetime());
                    bundle.putInt("id", collection.getAid());
                    // The position is stored before launching so the result handler knows which
                    // row to remove.
                    mClickPosition = position;
                    jumpToActivityForResult(ArticleDetailActivity.class, bundle, REQUEST_ARTICLE_DETAIL);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            if (isLoadMore) {
                mAdapter.appendData(collections);
            } else {
                // A refresh replaces all rows with the new first page and then stops the spinner.
                mAdapter.refreshData(collections);

                if (!isLoadMore) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
        // isFirst set to true marks the list complete with a NoMore footer; otherwise the footer
        // stays Loading, expecting another page.
        if (isFirst) {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Loading);
        }
    }

    @Override
    public void showNoNetworkViews(boolean isLoadMore) {
        // Same split as the error callback, but with the no-connection message and the
        // Network_Error LoadView status.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        } else {
            ToastUtils.showToast(this, R.string.no_connection_error);
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }
}
