/*
 * Shows a paged list of dynamics for the uid in the fragment arguments, loaded through
 * DynamicPresenter, with reply, praise, image preview, detail and profile actions on each row. The
 * view is inflated once and cached. lazyLoad, pull to refresh and the reload button request the
 * first page, and the adapter's load-more callback requests later pages. While mAdapter is null
 * the full-screen LoadView shows each outcome; afterwards failures become toasts. Reply and praise
 * show a non-cancelable dialog that their result callbacks close. DynamicUpdateEvent posts on
 * EventBus, subscribed from initData until onDestroy, refresh reply or praise counts by id.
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
import com.torterio.android.treeknow.ui.forum.adapter.DynamicAdapter;
import com.torterio.android.treeknow.ui.forum.event.DynamicUpdateEvent;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.presenter.DynamicPresenter;
import com.torterio.android.treeknow.ui.forum.view.IDynamicView;
import com.torterio.android.treeknow.ui.forum.view.activity.DynamicDetailsActivity;
import com.torterio.android.treeknow.ui.media.activity.ImagePreviewActivity;
import com.torterio.android.treeknow.ui.user.view.activity.UserDetailsActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DynamicFragment extends BaseFragment implements IDynamicView {
    private DynamicPresenter mPresenter;
    /**
     * Stays -1 without arguments or a uid key, and goes unchanged to every request.
     */
    private int mUid = -1;
    private View mContentView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadView mLoadView;
    private DynamicAdapter mAdapter;
    /**
     * Blocks the screen during a reply or praise request; it is not cancelable, so only a
     * presenter callback closes it.
     */
    private CommonLoadingDialog mDialog;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call keeps the presenter, listeners and EventBus
        // registration from being rebuilt when the view is requested again.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_dynamic, container, false);
            initData();
            initViews();
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned.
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
        mPresenter = new DynamicPresenter(this, mActive);
        // Registration happens once because initData runs only with the first inflation; EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void lazyLoad() {
        // First page, so loadMore is false.
        mPresenter.getDynamics(mUid, false);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        mLoadView = (LoadView) mContentView.findViewById(R.id.fragment_dynamic_load);
        mRefreshLayout = (SwipeRefreshLayout) mContentView.findViewById(R.id.fragment_dynamic_refresh);
        mRecyclerView = (RecyclerView) mContentView.findViewById(R.id.fragment_dynamic_listview);
        mDialog = new CommonLoadingDialog(getActivity());
        mDialog.setCancelable(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        LineDividerDecoration decoration = new LineDividerDecoration(getContext());
        mRecyclerView.addItemDecoration(decoration);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getDynamics(mUid, false);
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getDynamics(mUid, false);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered in onDestroy rather than with the view, matching the registration tied to
        // the cached view's single creation.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery lets the handler touch the adapter whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DynamicUpdateEvent event) {
        // the list may not have been loaded yet
        if (mAdapter == null) {
            return;
        }
        // Only the reply-count and praise-count signals act; any other signal is ignored. Rows are
        // found by the event's id, not by position.
        switch (event.getSingal()) {
            case DynamicUpdateEvent.SINGAL_REPLY_COUNT:
                mAdapter.updateDynamicRepliesById(event.getId());
                break;
            case DynamicUpdateEvent.SINGAL_PRAISE_COUNT:
                mAdapter.updateDynamicPraiseById(event.getId());
                break;
        }
    }

    @Override
    public void showRequestDynamicsError(boolean loadMore, BusinessException e) {
        // A null adapter means no page has loaded, so the full screen shows the failure.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, getString(R.string.network_error));
        } else {
            ToastUtils.showToast(getContext(), R.string.network_error);
            // loadMore names the failed request: a refresh stops the spinner, and a page request
            // marks the footer Failure.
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
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            if (!loadMore) {
                // A refresh that returns nothing passes null to the adapter before the spinner
                // stops.
                mAdapter.refreshData(null);
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showDynamicsListView(List<Dynamic> dynamics, boolean noMore, boolean loadMore) {
        if (mAdapter == null) {
            // The first success reveals the list and builds the adapter and its listeners once;
            // later successes reuse it.
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            mAdapter = new DynamicAdapter(getContext(), mRecyclerView);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    mPresenter.getDynamics(mUid, true);
                }
            });
            mAdapter.setOnDynamicClickedListener(new DynamicAdapter.OnDynamicClickedListener() {
                @Override
                public void onUserHeadClicked(View imgHead, int id, String headimg, String nickname) {
                    Bundle bundle = new Bundle();
                    bundle.putString("headimg", headimg);
                    bundle.putString("nickname", nickname);
                    bundle.putInt("uid", id);
                    // The tapped head view and the name shareView are handed to the launch along
                    // with the profile fields.
                    jumpToActivity(UserDetailsActivity.class, bundle, imgHead, "shareView");
                }

                @Override
                public void onDynamicClicked(Dynamic dynamic, int position) {
                    Bundle bundle = new Bundle();
                    // The whole dynamic travels as a Serializable under the key dynamic; the
                    // position is not passed on.
                    bundle.putSerializable("dynamic", dynamic);
                    jumpToActivity(DynamicDetailsActivity.class, bundle);
                }

                @Override
                public void onReplyClicked(final Dynamic dynamic, final int position) {
                    final PostReplyDialog dialogFragment = PostReplyDialog.showDialog(getActivity());
                    dialogFragment.setOnPostReplyCallback(new PostReplyDialog.OnPostReplyCallback() {
                        @Override
                        public void onReplySendClicked(String content) {
                            // The box is cleared and closed before the request goes out, and the
                            // loading dialog takes its place until a reply callback.
                            dialogFragment.resetInputView();
                            dialogFragment.dismiss();
                            mDialog.show();
                            // The position travels with the request so the success callback
                            // updates that row's reply count.
                            mPresenter.sendPostReply(dynamic, position, content);
                        }
                    });
                }

                @Override
                public void onPraiseClicked(Dynamic dynamic, int position) {
                    mDialog.show();
                    // As with replies, the dialog stays up until a praise callback or the
                    // no-network callback closes it.
                    mPresenter.praiseDynamic(dynamic, position);
                }

                @Override
                public void onShareClicked(Dynamic dynamic, int position) {
                }

                @Override
                public void onImageClicked(int position, String[] images) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    // The preview receives the whole image array and the tapped index under the
                    // key position.
                    bundle.putStringArray("images", images);
                    jumpToActivity(ImagePreviewActivity.class, bundle);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.refreshData(dynamics);
        } else {
            if (loadMore) {
                // Later pages are appended; a first-page result replaces the rows and stops the
                // spinner.
                mAdapter.appendData(dynamics);
            } else {
                mAdapter.refreshData(dynamics);
                if (!loadMore) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
        // Set after every success: noMore true gives NoMore, otherwise Loading, which keeps the
        // footer ready to ask for the next page.
        mAdapter.setLoadStatus(noMore ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    @Override
    public void showNoNetworkViews(boolean isRequestDynamic, boolean loadMore) {
        // isRequestDynamic tells a list load apart from a reply or praise; the false branch only
        // closes the dialog and shows a toast.
        if (isRequestDynamic) {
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
        } else {
            mDialog.dismiss();
            ToastUtils.showToast(getContext(), R.string.no_connection_error);
        }
    }

    @Override
    public void showPraiseDynamicFailureViews(BusinessException e) {
        mDialog.dismiss();
        // Failure leaves the row unchanged and shows the exception's message.
        ToastUtils.showToast(getContext(), e.getMessage());
    }

    @Override
    public void showPraiseDynamicSuccessViews(int position, int praiseAmount) {
        mDialog.dismiss();
        // The praise count from the presenter goes to the adapter for the position sent with
        // praiseDynamic.
        mAdapter.updatePraiseAmountByPosition(position, praiseAmount);
    }

    @Override
    public void showReplyDynamicSuccessViews(int position, int repliesAmount) {
        mDialog.dismiss();
        // Likewise, the new reply count goes to the adapter for the position sent with
        // sendPostReply.
        mAdapter.updateReplyAmountByPosition(position, repliesAmount);
    }

    @Override
    public void showReplyDynamicFailureViews(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(getContext(), e.getMessage());
    }
}
