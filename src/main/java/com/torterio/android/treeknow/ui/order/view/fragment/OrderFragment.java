/*
 * Shows one page-by-page list of orders, filtered by a tab type read from the fragment arguments.
 * Every request goes to OrderPresenter.getOrdersByOrderStatus with the type mapped to a status
 * code. isLoadMore is false for the first load, pull-to-refresh and reload, and true for the
 * adapter's load-more. Callbacks branch on whether mAdapter exists yet. Before the first
 * successful page, results and errors go to the full-screen LoadView. After it, they go to toasts,
 * the swipe spinner and the adapter's footer status.
 */
package com.torterio.android.treeknow.ui.order.view.fragment;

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
import com.torterio.android.treeknow.ui.order.adapter.OrderAdapter;
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.ui.order.presenter.OrderPresenter;
import com.torterio.android.treeknow.ui.order.view.IOrderView;
import com.torterio.android.treeknow.ui.order.view.activity.CreateOrderActivity;
import com.torterio.android.treeknow.ui.order.view.activity.OrderDetailActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

public class OrderFragment extends BaseFragment implements IOrderView {

    /**
     * Tab types; getOrderStatus turns them into the status codes sent to the presenter.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_PAYMENT = 1;
    public static final int TYPE_DELIVERY = 2;
    public static final int TYPE_RECEIVE = 3;
    public static final int TYPE_COMMENT = 4;

    /**
     * Inflated once and reused, so the views, presenter and adapter outlive repeated createView
     * calls.
     */
    private View mRootView;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadView mLoadView;

    /**
     * Null until the first page of orders arrives. Every callback uses this null check to tell the
     * first load from a later refresh or page.
     */
    private OrderAdapter mAdapter;

    private OrderPresenter mPresenter;

    private int mType;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup run only the first time; later calls return the cached root view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_order, container, false);
            initData();
            initViews();
        }
        // 解决一个Fragment在Activity多次创建时造成的View已存在的bug
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        // A cached root may still be attached to its previous container, and adding a view that
        // already has a parent throws. Detaching it lets the caller attach it again.
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initData() {
        // The arguments must carry an int "type" (one of the TYPE_ constants), or getArguments()
        // may be null.
        mType = getArguments().getInt("type");
        mPresenter = new OrderPresenter(this, mActive);
    }

    private void initViews() {
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_order_refresh);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_order_list);
        mLoadView = (LoadView) mRootView.findViewById(R.id.fragment_order_load);

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new LineDividerDecoration(getContext()));

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh asks again for the first page (isLoadMore false), so the result
                // replaces the list and stops the spinner.
                mPresenter.getOrdersByOrderStatus(getOrderStatus(mType), false);
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getOrdersByOrderStatus(getOrderStatus(mType), false);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Called by BaseFragment to start the first fetch for this tab.
        mPresenter.getOrdersByOrderStatus(getOrderStatus(mType), false);
    }

    @Override
    public void showRequestOrdersErrorViews(boolean isLoadMore, BusinessException e) {
        // With no list on screen yet the error fills the load view. Otherwise a toast is shown and
        // the UI part that started the request is reset: the spinner for a refresh, the footer for
        // a page load.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, getString(R.string.network_error));
        } else {
            ToastUtils.showToast(getContext(), R.string.network_error);
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    @Override
    public void showRequestNoMoreOrdersViews(boolean isLoadMore) {
        // An empty first load shows the no-data state; later, the footer switches to NoMore.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showOrdersListView(List<Order> orders, boolean noMore, boolean isLoadMore) {
        // The first page creates the adapter and wires its listeners. The refresh layout becomes
        // visible only from this point.
        if (mAdapter == null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);

            mAdapter = new OrderAdapter(getContext(), mRecyclerView, orders);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    mPresenter.getOrdersByOrderStatus(getOrderStatus(mType), true);
                }
            });
            mAdapter.setOnOrderClickedListener(new OrderAdapter.OnOrderClickedListener() {
                @Override
                public void onOrderClicked(Order order, int position) {
                    Bundle bundle = new Bundle();
                    // The id is stored under "id", the key OrderDetailActivity reads with
                    // getIntExtra.
                    bundle.putSerializable("id", order.getId());
                    jumpToActivity(OrderDetailActivity.class, bundle);
                }

                @Override
                public void onPayClicked(Order order, int position) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("order", order);
                    jumpToActivity(CreateOrderActivity.class, bundle);
                }
            });

            mRecyclerView.setAdapter(mAdapter);
        } else {
            // A later page is appended, while a refresh replaces the data and stops the spinner.
            if (isLoadMore) {
                mAdapter.appendData(orders);
            } else {
                mAdapter.refreshData(orders);
                if (!isLoadMore) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }

        // Runs for every page. If more may follow, the footer goes to Loading so scrolling to the
        // end asks for the next page.
        mAdapter.setLoadStatus(noMore ? AbstractCommonAdapter.LoadStatus.NoMore
                : AbstractCommonAdapter.LoadStatus.Loading);
    }

    @Override
    public void showNoNetworkViews(boolean isLoadMore) {
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        } else {
            ToastUtils.showToast(getContext(), R.string.no_connection_error);
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    // TYPE_ALL maps to -1 (all statuses), other types to their order status
    private int getOrderStatus(int type) {
        // Types 1 to 4 become status codes 0 to 3, matching OrderDetailActivity's switch. For
        // example, TYPE_PAYMENT 1 gives status 0 (pending payment), and TYPE_ALL gives -1, meaning
        // no status filter.
        return type == TYPE_ALL ? -1 : type - 1;
    }
}
