/*
 * Shows the tree-species goods categories as a pull-to-refresh list and opens the goods-list or
 * goods-detail screens when a row is tapped. createView inflates the layout only once, then
 * initData builds the presenter before initViews wires the widgets, because the listeners and the
 * first request call that presenter. The presenter reports back through the four show* callbacks.
 * Each callback checks whether mAdapter is still null, meaning no list has been shown yet, and
 * picks either a full-screen LoadView state or a toast plus stopping the refresh spinner.
 */
package com.torterio.android.treeknow.ui.goods.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.goods.adapter.GoodsCategoryAdapter;
import com.torterio.android.treeknow.ui.goods.model.GoodsCategory;
import com.torterio.android.treeknow.ui.goods.presenter.GoodsCategoryPresenter;
import com.torterio.android.treeknow.ui.goods.view.IGoodsCategoryView;
import com.torterio.android.treeknow.ui.goods.view.activity.GoodsActivity;
import com.torterio.android.treeknow.ui.goods.view.activity.GoodsDetailActivity;
import com.torterio.android.treeknow.utils.StatusBarUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

/**
 * 功能: 商品分类列表 <br>
 */
public class GoodsCategpryFragment extends BaseFragment implements IGoodsCategoryView {
    /**
     * Created in initData with this fragment as its view. Every load path (first load, lazyLoad,
     * reload button, pull-to-refresh) goes through its getAllTreeCategories.
     */
    private GoodsCategoryPresenter mPresenter;  // 商品分类数据控制器
    /**
     * Stays null until the first successful load. The show* callbacks use that null to tell a
     * first load from a refresh.
     */
    private GoodsCategoryAdapter mAdapter;  // 商品分类列表适配器
    private View mRootView; // 显示的根布局
    private RecyclerView mRecyclerView; // 商品分类列表
    private SwipeRefreshLayout mRefreshLayout;  // 下拉刷新布局
    private LoadView mLoadView; // 状态加载布局

    /**
     * The inflated root is cached in mRootView, so a later call returns the same view with its
     * adapter and state still in place.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 只做一次初始化操作
        if (mRootView == null) {
            // attachToRoot is false because the caller attaches the returned view itself.
            mRootView = inflater.inflate(R.layout.fragment_goods_category, container, false);
            // 初始化数据和视图控件
            initData();
            // Must follow initData, since initViews registers listeners that use mPresenter and
            // ends by calling it.
            initViews();
        }
        // 清除父容器中的子布局
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A view can have only one parent, so a cached root still held by an earlier container is
        // detached first, or adding it again would fail.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // 返回根布局
        return mRootView;
    }

    /**
     * Sends another category request each time BaseFragment invokes this, in addition to the
     * request made at the end of initViews.
     */
    @Override
    protected void lazyLoad() {
        // 表示可见
        // 请求数据
        mPresenter.getAllTreeCategories();
    }

    /**
     * 功能: 初始化数据 <br>
     */
    private void initData() {
        // 创建商品分类数据控制器
        mPresenter = new GoodsCategoryPresenter(this, mActive);
    }

    /**
     * 功能: 初始化控件视图 <br>
     */
    private void initViews() {
        // On KITKAT and later the app bar is shown and padded at the top by the status bar height,
        // so the toolbar starts below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 获取顶部布局
            View appbar = mRootView.findViewById(R.id.fragment_goods_category_appbar);
            // 设置显示
            appbar.setVisibility(View.VISIBLE);
            // 添加内边距
            appbar.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        }

        // 获取控件
        Toolbar toolbar = (Toolbar) mRootView.findViewById(R.id.fragment_goods_category_toolbar);
        toolbar.setTitle(R.string.tree_title);
        // 状态加载布局
        mLoadView = (LoadView) mRootView.findViewById(R.id.fragment_goods_category_load);
        // 下拉刷新
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_goods_category_refresh);
        // 商品分类列表
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_goods_category_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // 重新加载监听
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                // 获取所有树种分类
                mPresenter.getAllTreeCategories();
            }
        });

        // 下拉刷新
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 获取所有树种分类
                mPresenter.getAllTreeCategories();
            }
        });

        // 获取树种分类
        mPresenter.getAllTreeCategories();
    }

    /**
     * Before any list exists, the network-error page fills the screen. After that, the current
     * list stays and only a toast appears.
     */
    @Override
    public void showNoNetworkViews() {
        // 设置视图显示
        if (mAdapter == null) {
            // 网络错误
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        } else {
            // 隐藏下拉刷新
            mRefreshLayout.setRefreshing(false);
            // 提示
            ToastUtils.showToast(getContext(), R.string.no_connection_error);
        }
    }

    /**
     * The exception message is shown either on the failure page or in a toast, depending on
     * whether a list has been shown yet.
     */
    @Override
    public void showRequestErrorViews(BusinessException e) {
        // 设置视图显示
        if (mAdapter == null) {
            // 设置状态加载布局
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
        } else {
            // 隐藏下拉刷新
            mRefreshLayout.setRefreshing(false);
            ToastUtils.showToast(getContext(), e.getMessage());
        }
    }

    @Override
    public void showNoDataViews() {
        // 设置视图显示
        if (mAdapter == null) {
            // 没有数据
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else {
            // 隐藏下拉刷新
            mRefreshLayout.setRefreshing(false);
            // 提示
            ToastUtils.showToast(getContext(), R.string.no_data_error);
        }
    }

    /**
     * The first success builds the adapter, and later successes only swap its data. Either way the
     * refresh spinner ends up hidden, whether by the Normal status or by the setRefreshing call.
     */
    @Override
    public void showTreeCategoryViews(List<GoodsCategory> categories) {
        // 设置视图显示
        if (mAdapter == null) {
            // 设置状态加载布局显示正常
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            // The refresh layout is set visible here, once the first data has arrived.
            mRefreshLayout.setVisibility(View.VISIBLE);
            // 创建适配器
            mAdapter = new GoodsCategoryAdapter(getContext(), mRecyclerView, categories);
            mAdapter.setOnItemClickedListener(new GoodsCategoryAdapter.OnItemClickedListener() {
                // The "cid" and "name" keys must match what GoodsActivity reads from its extras.
                @Override
                public void onItemClick(GoodsCategory category, int position) {
                    // 跳转至商品列表
                    // 跳转指定页面携带数据
                    Bundle data = new Bundle();
                    // 树种分类编号
                    data.putInt("cid", category.getId());
                    data.putString("name", category.getName());
                    // 跳转至树种商品列表页面
                    jumpToActivity(GoodsActivity.class, data);
                }

                // Receives only a goods id, passed under the "id" key to GoodsDetailActivity.
                @Override
                public void onGoodsClicked(int gid) {
                    // 跳转至商品详情页面
                    // 传递数据
                    Bundle data = new Bundle();
                    // 商品编号
                    data.putInt("id", gid);
                    // 跳转至商品详情
                    jumpToActivity(GoodsDetailActivity.class, data);
                }
            });
            // All categories come in one request, so the adapter is marked NoMore right away and
            // no further page is expected.
            mRecyclerView.setAdapter(mAdapter);
            // 设置加载状态
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        } else {
            // 刷新数据
            mAdapter.refreshData(categories);
            // 隐藏下拉刷新
            mRefreshLayout.setRefreshing(false);
        }
    }
}
