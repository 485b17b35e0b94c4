/*
 * Shows the goods of one category in a two-column staggered grid with pull-to-refresh; the
 * category's cid and title arrive as intent extras. It implements IGoodsView, so GoodsPresenter
 * calls back into it after each request. The first load, the LoadView reload button and a swipe
 * refresh all send the same request. Whether mAdapter exists separates the first load from later
 * refreshes. Before the adapter exists, outcomes appear in the full-screen LoadView; after that,
 * failures become toasts and the spinner stops. Tapping a goods item opens GoodsDetailActivity
 * with that item's id.
 */
package com.torterio.android.treeknow.ui.goods.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.goods.adapter.GoodsAdapter;
import com.torterio.android.treeknow.ui.goods.model.Goods;
import com.torterio.android.treeknow.ui.goods.presenter.GoodsPresenter;
import com.torterio.android.treeknow.ui.goods.view.IGoodsView;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LoadView;
import com.torterio.android.treeknow.views.SpaceItemDecration;

import java.util.List;

public class GoodsActivity extends BaseActivity implements IGoodsView{

    private int mCid;
    private String mName;
    private LoadView mLoadView;
    private GoodsAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private GoodsPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_goods);
        // initData must run first, because initViews sets the title from mName and starts the
        // first request through mPresenter.
        initData();
        initViews();
    }

    private void initData() {
        // A missing cid extra falls back to -1, which is sent to the query unchanged.
        mCid = getIntent().getIntExtra("cid", -1);
        mName = getIntent().getStringExtra("name");
        // mActive comes from BaseActivity; the data layer checks it to skip callbacks once this
        // activity is no longer active.
        mPresenter = new GoodsPresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_goods_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        // getSupportActionBar is non-null here only because the line above installed the toolbar
        // as the action bar.
        getSupportActionBar().setTitle(mName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadView = (LoadView) findViewById(R.id.activity_goods_load);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_goods_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_goods_list);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SpaceItemDecration(DensityUtils.dip2px(this, 6.0F),
                0, 0, DensityUtils.dip2px(this, 5.0F)));

        // The reload button and a swipe refresh both refetch the full list for the same cid, and
        // the results land in the show methods below.
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getAllTrees(mCid);
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getAllTrees(mCid);
            }
        });
        //获取数据
        mPresenter.getAllTrees(mCid);
    }

    @Override
    public void showNoNetworkViews() {
        // No adapter means nothing has been shown yet, so the error replaces the whole screen
        // through LoadView. Otherwise the existing list stays, and only the spinner stops and a
        // toast appears.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        } else {
            mRefreshLayout.setRefreshing(false);
            ToastUtils.showToast(this, R.string.no_connection_error);
        }
    }

    @Override
    public void showRequestErrorViews(BusinessException e) {
        // Same split as above: the exception message is shown either inside LoadView or as a
        // toast.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
        } else {
            mRefreshLayout.setRefreshing(false);
            ToastUtils.showToast(this, e.getMessage());
        }
    }

    @Override
    public void showNoDataViews() {
        // An empty refresh keeps the list loaded earlier on screen; it does not clear it.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else {
            mRefreshLayout.setRefreshing(false);
            ToastUtils.showToast(this, R.string.no_data_error);
        }
    }

    @Override
    public void showTreeListViews(List<Goods> list) {
        // On the first success this hides the loading state, shows the refresh layout and creates
        // the adapter, so every later outcome takes the refresh branches.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mAdapter = new GoodsAdapter(this, mRecyclerView, list);
            mAdapter.setOnItemClickedListener(new GoodsAdapter.OnItemClickedListener() {
                @Override
                public void onItemClick(Goods goods, int position) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", goods.getId());
                    // The id is stored under the key id, which GoodsDetailActivity reads back with
                    // -1 as its default.
                    jumpToActivity(GoodsDetailActivity.class, bundle);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            // Set to NoMore because the query returns the whole category, up to 500 items, in a
            // single response with no further pages.
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        } else {
            // On a refresh the new list goes to the existing adapter, and only then is the spinner
            // stopped.
            mAdapter.refreshData(list);
            mRefreshLayout.setRefreshing(false);
        }
    }
}
