/*
 * Shows the user's own posts ("dynamics") as a paged list with pull-to-refresh and load-more. It
 * also reacts to praise, reply and create events posted on the EventBus. getDynamics(false) loads
 * from the start and getDynamics(true) fetches the next page. The presenter answers through the
 * show* callbacks, which check whether mAdapter is null to tell a first load from a later refresh
 * or page. The adapter is created only on the first successful result, and it stays null until
 * then. Praise and reply requests show a non-cancelable loading dialog, which the matching success
 * or failure callback dismisses.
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
import com.torterio.android.treeknow.ui.forum.adapter.DynamicAdapter;
import com.torterio.android.treeknow.ui.forum.event.DynamicUpdateEvent;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.view.activity.CreateDynamicActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.DynamicDetailsActivity;
import com.torterio.android.treeknow.ui.forum.view.fragment.PostReplyDialog;
import com.torterio.android.treeknow.ui.media.activity.ImagePreviewActivity;
import com.torterio.android.treeknow.ui.mine.presenter.MyDynamicPresenter;
import com.torterio.android.treeknow.ui.mine.view.IMyDynamicView;
import com.torterio.android.treeknow.ui.user.view.activity.UserDetailsActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：我的动态页面
 *
 */
public class MyDynamicActivity extends BaseActivity implements IMyDynamicView
{
    private LoadView mLoadView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private MyDynamicPresenter mPresenter;
    private DynamicAdapter mAdapter;
    private CommonLoadingDialog mDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_my_dynamic);

        initData();
        initViews();
    }

    private void initData()
    {
        // The EventBus registration here is paired with the unregister in onDestroy; without that,
        // the bus would keep delivering events to a finished activity.
        mPresenter = new MyDynamicPresenter(this, mActive);
        //注册事件订阅
        EventBus.getDefault().register(this);
    }

    private void initViews()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_my_dynamic_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.label_dynamic);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // Any menu item opens CreateDynamicActivity, because the handler does not check which item
        // was clicked. The items come from R.menu.add_menu, inflated in onCreateOptionsMenu.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                jumpToActivity(CreateDynamicActivity.class);
                return true;
            }
        });
        mDialog = new CommonLoadingDialog(this);
        // Back cannot close the loading dialog, so only the praise/reply success and failure
        // callbacks dismiss it. A request that never calls back leaves the dialog up.
        mDialog.setCancelable(false);
        mLoadView = (LoadView) findViewById(R.id.activity_my_dynamic_load);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_my_dynamic_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_my_dynamic_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        //添加分割线
        LineDividerDecoration decoration = new LineDividerDecoration(this);
        mRecyclerView.addItemDecoration(decoration);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // false means a full reload from the first page, not another page.
                mPresenter.getDynamics(false);
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener()
        {
            @Override
            public void onReloadClicked()
            {
                mPresenter.getDynamics(false);
            }
        });
        //加载动态数据
        mPresenter.getDynamics(false);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu)
    {
        getMenuInflater().inflate(R.menu.add_menu,menu);
        return true;
    }

    /**
     * 动态更新事件的响应方法：0 回复，1 点赞，2 新增动态
     *
     * @param event 数据更新事件对象
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DynamicUpdateEvent event)
    {
        // Runs on the main thread (ThreadMode.MAIN) because it changes the adapter and scrolls the
        // list. Signals 0 and 1 update an existing item by id, and signal 2 adds
        // event.getDynamic(). An update that arrives before the first list has loaded is dropped,
        // because there is no adapter to change.
        if (mAdapter == null)
        {
            return;
        }
        switch (event.getSingal())
        {
            case DynamicUpdateEvent.SINGAL_REPLY_COUNT:
            {
                mAdapter.updateDynamicRepliesById(event.getId());
                break;
            }
            case DynamicUpdateEvent.SINGAL_PRAISE_COUNT:
            {
                mAdapter.updateDynamicPraiseById(event.getId());
                break;
            }
            case DynamicUpdateEvent.SINGAL_DYNAMIC_CREATED:
            {
                mAdapter.updateAddedDynamic(event.getDynamic());
                mRecyclerView.scrollToPosition(0);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //注销事件订阅
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void showRequestDynamicsError(boolean isLoadMore, BusinessException e)
    {
        // A null adapter means nothing has been shown yet, so the error takes over the whole page.
        // This branch shows a fixed network_error string rather than e's message.
        if (mAdapter == null)
        {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, getString(R.string.network_error));
        } else
        {
            //如果adapter已经绑定且有内容，再次刷新有提示为主，不重新加载loadView
            ToastUtils.showToast(this, R.string.network_error);
            // On a pull-refresh only the spinner stops and the old items stay. A failed page load
            // instead marks the adapter footer as Failure.
            if (!isLoadMore)
            {
                mRefreshLayout.setRefreshing(false);
            } else
            {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    @Override
    public void showRequestNoMoreDynamics(boolean isLoadMore)
    {
        if (mAdapter == null)
        {//如果Adapter没有绑定，即第一次刷新
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else
        {
            // Even when the adapter exists, an empty result sets NoMore. On a pull-refresh it also
            // calls refreshData(null) in place of the current items.
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            if (!isLoadMore)
            {
                mAdapter.refreshData(null);
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showDynamicsListView(List<Dynamic> dynamics, boolean noMore, boolean isLoadMore)
    {
        if (mAdapter == null)
        {//如果Adapter没有绑定，即第一次刷新
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            // Built only once. The load-more listener asks for the next page with
            // getDynamics(true), which returns through this same method with isLoadMore true.
            mAdapter = new DynamicAdapter(this, mRecyclerView);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener()
            {
                @Override
                public void onLoadMore()
                {
                    mPresenter.getDynamics(true);
                }
            });
            mAdapter.setOnDynamicClickedListener(new DynamicAdapter.OnDynamicClickedListener()
            {
                @Override
                public void onUserHeadClicked(View view, int uid, String headimg, String nickName)
                {
                    Bundle args = new Bundle();
                    args.putString("headimg", headimg);
                    args.putString("nickname", nickName);
                    args.putInt("uid", uid);
                    // The tapped view is passed with the name "shareView" for a shared-element
                    // transition into the user page.
                    jumpToActivity(UserDetailsActivity.class, args, view, "shareView");
                }

                @Override
                public void onDynamicClicked(Dynamic dynamic, int id)
                {
                    Bundle args = new Bundle();
                    args.putSerializable("dynamic", dynamic);
                    jumpToActivity(DynamicDetailsActivity.class, args);
                }

                @Override
                public void onReplyClicked(final Dynamic dynamic, final int position)
                {
                    // The position is captured when the reply is tapped and passed to the
                    // presenter; showReplyDynamicSuccessViews then updates that row by the same
                    // position.
                    final PostReplyDialog dialogFragment = PostReplyDialog.showDialog(MyDynamicActivity.this);
                    dialogFragment.setOnPostReplyCallback(new PostReplyDialog.OnPostReplyCallback()
                    {
                        @Override
                        public void onReplySendClicked(String content)
                        {
                            // The input is reset and the reply dialog closed before the request
                            // starts; the loading dialog then blocks further taps until the
                            // presenter calls back.
                            dialogFragment.resetInputView();
                            dialogFragment.dismiss();
                            mDialog.show();
                            mPresenter.sendPostReply(dynamic, position, content);
                        }
                    });
                }

                @Override
                public void onPraiseClicked(final Dynamic dynamic, final int position)
                {
                    mDialog.show();
                    mPresenter.praiseDynamic(dynamic, position);
                }

                @Override
                public void onImageClicked(int position, String[] images)
                {
                    Bundle args = new Bundle();
                    args.putInt("position", position);
                    args.putStringArray("images", images);
                    jumpToActivity(ImagePreviewActivity.class, args);
                }

                @Override
                public void onShareClicked(Dynamic dynamic, int id)
                {

                }
            });
            mRecyclerView.setAdapter(mAdapter);
            // The first page is loaded with refreshData; later pages go through appendData below.
            mAdapter.refreshData(dynamics);
        } else
        {//如果Adapter已经绑定，即刷新和加载更多
            if (isLoadMore)
            {
                mAdapter.appendData(dynamics);
            } else
            {
                mAdapter.refreshData(dynamics);
                mRefreshLayout.setRefreshing(false);
            }
        }
        // Runs after every successful result. Loading keeps the footer asking for more pages,
        // while NoMore stops load-more calls once the presenter reports the last page.
        mAdapter.setLoadStatus(noMore ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    @Override
    public void showNoNetworkViews(boolean isLoadMoring)
    {
        //isLoadMoring为真则说明是加载更多出现断网，为假则是下拉刷新
        if (mAdapter == null)
        {//如果adapter还未绑定且无内容，直接在整个页面显示断网界面
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        } else
        {
            //如果adapter已经绑定且有内容，再次刷新有提示为主，不重新加载loadView
            ToastUtils.showToast(this, R.string.no_connection_error);
            if (!isLoadMoring)
            {
                mRefreshLayout.setRefreshing(false);
            } else
            {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    @Override
    public void showPraiseDynamicFailureViews(BusinessException e)
    {
        // Every praise/reply callback dismisses the loading dialog first, since the dialog cannot
        // be canceled by the user.
        mDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showPraiseDynamicSuccessViews(int position, int praiseCount)
    {
        mDialog.dismiss();
        // Updates the count in place by list position instead of reloading the list.
        mAdapter.updatePraiseAmountByPosition(position, praiseCount);
    }

    @Override
    public void showReplyDynamicSuccessViews(int position, int replyAmount)
    {
        mDialog.dismiss();
        mAdapter.updateReplyAmountByPosition(position, replyAmount);
    }

    @Override
    public void showReplyDynamicFailureViews(BusinessException e)
    {
        mDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }
}
