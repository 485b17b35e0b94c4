/*
 * Lists articles fetched page by page by MyArticlePresenter in a RecyclerView, with
 * pull-to-refresh and a full-screen LoadView for states before anything is shown. Each request
 * goes through getArticles(isLoadMore), and the presenter answers through one of the
 * IMyArticleView callbacks. mAdapter staying null marks that no list has been shown yet. Until
 * then every callback drives mLoadView; afterwards they use toasts, the refresh spinner or the
 * adapter's footer status. The activity is registered on EventBus from initData until onDestroy,
 * so an ArticleUpdateEvent can update the shown list.
 */
package com.torterio.android.treeknow.ui.mine.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.adapter.ArticleAdapter;
import com.torterio.android.treeknow.ui.forum.event.ArticleUpdateEvent;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.HotArticle;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.CreateArticleActivity;
import com.torterio.android.treeknow.ui.mine.presenter.MyArticlePresenter;
import com.torterio.android.treeknow.ui.mine.view.IMyArticleView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyArticleActivity extends BaseActivity implements IMyArticleView {

    private LoadView mLoadView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private MyArticlePresenter mPresenter;
    /**
     * Stays null until the first showArticlesListView; every callback branches on this to choose
     * between the LoadView and in-list feedback.
     */
    private ArticleAdapter mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_my_article);
        initData();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mPresenter = new MyArticlePresenter(this, mActive);
        // Paired with the unregister in onDestroy; without it EventBus would keep delivering to,
        // and referencing, a finished activity.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        Toolbar toolbar = findViewById(R.id.activity_my_article_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.label_article);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // No item id is checked, so any item from add_menu opens CreateArticleActivity.
                jumpToActivity(CreateArticleActivity.class);
                return true;
            }
        });
        mLoadView = findViewById(R.id.activity_my_article_load);
        mRefreshLayout = findViewById(R.id.activity_my_article_refresh);
        mRecyclerView = findViewById(R.id.activity_my_article_listview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(manager);
        LineDividerDecoration decoration = new LineDividerDecoration(this);
        mRecyclerView.addItemDecoration(decoration);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh and reload both pass false, asking for the list from the start
                // rather than the next page.
                mPresenter.getArticles(false);
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getArticles(false);
            }
        });
        //进行第一次数据的加载操作
        mPresenter.getArticles(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends event delivery for this screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode makes the adapter update run on the UI thread; an event arriving before the
     * first list is shown is dropped because mAdapter is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ArticleUpdateEvent event) {
        if (mAdapter != null) {
            mAdapter.updateAddedArticle(event.getArticle());
        }
    }

    @Override
    public void showRequestArticlesError(boolean isLoadMore, BusinessException e) {
        // Before the first list, the error fills the screen in the LoadView, whose reload button
        // repeats the request. After that, a toast is shown and only the active indicator is
        // stopped: the spinner for a refresh, or the footer set to Failure for load-more.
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
                // A refresh that returns nothing empties the shown list instead of keeping stale
                // rows, and the footer already reads NoMore.
                mAdapter.refreshData(null, null);
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showArticlesListView(List<Article> articles, boolean isFirst, boolean isLoadMore) {
        // The first successful result builds the adapter, wires its listeners and swaps the
        // LoadView for the list; later results only append or replace data.
        if (mAdapter == null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            mAdapter = new ArticleAdapter(this, mRecyclerView);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Load-more passes true so the presenter continues with the next page instead
                    // of restarting.
                    mPresenter.getArticles(true);
                }
            });
            mAdapter.setOnArticleClickedListener(new ArticleAdapter.OnArticleClickedListener() {
                @Override
                public void onArticleClicked(Article article) {
                    Bundle bundle = new Bundle();
                    // The whole Article goes to the detail screen as a Serializable under the key
                    // "article".
                    bundle.putSerializable("article", article);
                    jumpToActivity(ArticleDetailActivity.class, bundle);
                }

                @Override
                public void onHotArticleClicked(HotArticle article) {
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.refreshData(null, articles);
        } else {
            if (isLoadMore) {
                // Load-more appends; the refresh spinner is not involved, so it is not touched
                // here.
                mAdapter.appendData(articles);
            } else {
                mAdapter.refreshData(null, articles);

                if (!isLoadMore) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
        // When the presenter passes isFirst as true, the footer is set to NoMore and no further
        // page is expected. Otherwise it is left in Loading, expecting another page.
        if (isFirst) {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Loading);
        }
    }

    @Override
    public void showNoNetworkViews(boolean isLoadMore) {
        // Same split as the request-error case, but with the no-connection message and the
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
