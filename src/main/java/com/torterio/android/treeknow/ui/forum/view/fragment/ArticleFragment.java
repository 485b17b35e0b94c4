/*
 * Shows a paged list of articles, with a separate hot-article group, for the uid taken from the
 * fragment arguments, loaded through ArticlePresenter. The view is inflated once and cached, and
 * initData and initViews run only then. lazyLoad, pull to refresh and the reload button all ask
 * for the first page, and the adapter's load-more callback asks for later pages. Every presenter
 * callback branches on mAdapter. While it is null nothing has loaded yet and the full-screen
 * LoadView shows the state. Afterwards failures become toasts, and only the refresh spinner or the
 * list footer is reset.
 */
package com.torterio.android.treeknow.ui.forum.view.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.forum.adapter.ArticleAdapter;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.HotArticle;
import com.torterio.android.treeknow.ui.forum.presenter.ArticlePresenter;
import com.torterio.android.treeknow.ui.forum.view.IArticleView;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

public class ArticleFragment extends BaseFragment implements IArticleView {
    private View mContentView;
    private ArticlePresenter mPresenter;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadView mLoadView;
    /**
     * Stays -1 when there are no arguments or no uid key, and is passed to every request
     * unchanged.
     */
    private int mUid = -1;
    private ArticleAdapter mAdapter;


    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call keeps the presenter and listeners from being rebuilt
        // when the fragment's view is requested again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_article, container, false);
            initData();
            initViews();
        }
        // A cached view may still sit in its old container. A View can have only one parent, so it
        // is detached first; adding it again while attached would throw IllegalStateException.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }


    /**
     * 初始化数据
     */
    private void initData() {
        if (getArguments() != null) {
            mUid = getArguments().getInt("uid", -1);
        }
        mPresenter = new ArticlePresenter(this, mActive);
    }

    @Override
    protected void lazyLoad() {
        // First page, so loadMore is false.
        mPresenter.getArticles(mUid, false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        mLoadView = (LoadView) mContentView.findViewById(R.id.fragmnet_article_load);
        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.fragmnet_article_refresh);
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.fragmnet_article_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        LineDividerDecoration decoration = new LineDividerDecoration(getContext());
        mRecyclerView.addItemDecoration(decoration);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getArticles(mUid, false);
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getArticles(mUid, false);
            }
        });
    }

    @Override
    public void showRequestArticlesError(boolean loadMore, BusinessException e) {
        // A null adapter means no load has succeeded yet, so the whole screen shows the failure.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, getString(R.string.network_error));
        } else {
            ToastUtils.showToast(getContext(), R.string.network_error);
            // loadMore tells which request failed: a refresh stops the spinner, and a page request
            // marks the footer as Failure.
            if (!loadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    @Override
    public void showRequestNoMoreArticles(boolean loadMore) {
        if (mAdapter == null) {
            // No rows have loaded, so the whole screen shows the empty state.
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            if (!loadMore) {
                // A refresh that returns nothing hands null for both lists to the adapter before
                // the spinner stops.
                mAdapter.refreshData(null, null);
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showArticlesListView(List<HotArticle> hotArticles, List<Article> articles, boolean noMore, boolean loadMore) {
        if (mAdapter == null) {
            // On the first success the list is revealed and the adapter with its listeners is
            // built once; later successes reuse it.
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            mAdapter = new ArticleAdapter(getContext(), mRecyclerView);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    mPresenter.getArticles(mUid, true);
                }
            });
            mAdapter.setOnArticleClickedListener(new ArticleAdapter.OnArticleClickedListener() {
                @Override
                public void onHotArticleClicked(HotArticle article) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", article.getTitle());
                    bundle.putString("anchor_head", article.getAnchor_head());
                    bundle.putSerializable("anchor_id", article.getAnchor_id());
                    bundle.putString("anchor_name", article.getAnchor_name());
                    bundle.putLong("datetime", article.getDatetime());
                    // Hot articles are sent as separate fields, with the aid going under the key
                    // id.
                    bundle.putInt("id", article.getAid());
                    jumpToActivity(ArticleDetailActivity.class, bundle);
                }

                @Override
                public void onArticleClicked(Article article) {
                    Bundle bundle = new Bundle();
                    // A regular article travels whole as a Serializable under the key article.
                    bundle.putSerializable("article", article);
                    jumpToActivity(ArticleDetailActivity.class, bundle);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.refreshData(hotArticles, articles);
        } else {
            if (loadMore) {
                // Later pages add only articles; hotArticles is not used when appending.
                mAdapter.appendData(articles);
            } else {
                mAdapter.refreshData(hotArticles, articles);
                if (!loadMore) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
        // Set after every success: noMore true gives NoMore, otherwise Loading, which keeps the
        // footer ready for the next page request.
        mAdapter.setLoadStatus(noMore ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    @Override
    public void showNoNetworkViews(boolean loadMore) {
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        } else {
            ToastUtils.showToast(getContext(), R.string.no_connection_error);
            if (!loadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }
}
