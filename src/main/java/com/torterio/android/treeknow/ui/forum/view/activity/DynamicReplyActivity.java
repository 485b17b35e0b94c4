/*
 * Shows the second-level replies under one reply of a post and lets the user answer any of them;
 * both the post and the reply arrive in the intent as "dynamic" and "reply". DynamicReplyPresenter
 * loads the pages and sends replies, answering through IDynamicReplyView. The adapter is created
 * only when the first page arrives, so a null mAdapter means nothing is listed yet. Until then,
 * errors and empty results go to the full-screen LoadView; after that they go to toasts, the
 * refresh spinner and the list footer. After a reply is sent, the title count goes up and a
 * DynamicUpdateEvent is posted for DynamicDetailsActivity.
 */
package com.torterio.android.treeknow.ui.forum.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.adapter.DynamicReplyAdapter;
import com.torterio.android.treeknow.ui.forum.event.DynamicUpdateEvent;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;
import com.torterio.android.treeknow.ui.forum.model.DynamicSecondReply;
import com.torterio.android.treeknow.ui.forum.presenter.DynamicReplyPresenter;
import com.torterio.android.treeknow.ui.forum.view.IDynamicReplyView;
import com.torterio.android.treeknow.ui.forum.view.fragment.PostReplyDialog;
import com.torterio.android.treeknow.ui.user.view.activity.UserDetailsActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DynamicReplyActivity extends BaseActivity implements IDynamicReplyView {
    private RecyclerView mRecyclerView;

    /**
     * Full-screen status view, used only while mAdapter is still null.
     */
    private LoadView mLoadView;
    /**
     * Stays null until the first page arrives, and the callbacks branch on that.
     */
    private DynamicReplyAdapter mAdapter;
    private DynamicReplyPresenter mPresenter;

    /**
     * The post and its parent reply supply the ids for every request. The parent's from_uid is
     * also handed to the adapter.
     */
    private Dynamic mDynamic;
    private DynamicReply mReply;
    private CommonLoadingDialog mDialog;
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_dynamic_reply);
        initData();
        initViews();
    }

    private void initData() {
        mDynamic= (Dynamic) getIntent().getSerializableExtra("dynamic");
        mReply= (DynamicReply) getIntent().getSerializableExtra("reply");
        mPresenter=new DynamicReplyPresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.activity_dynamic_reply_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        // The title shows the post's reply_amount through the reply_count_title format, and
        // showUpdateReplyListViews rebuilds it after each sent reply.
        getSupportActionBar().setTitle(String.format(getString(R.string.reply_count_title),mDynamic.getReply_amount()));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDialog=new CommonLoadingDialog(this);
        mLoadView= (LoadView) findViewById(R.id.activity_dynamic_reply_load);
        mRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.activity_dynamic_reply_refresh);
        mRecyclerView= (RecyclerView) findViewById(R.id.activity_dynamic_reply_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new LineDividerDecoration(this));

        // The reload button and pull-to-refresh both ask again for the first page with the post
        // and parent-reply ids. Here the load-more flag is the first argument.
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getDynamicReplies(false,mDynamic.getId(),mReply.getId());
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getDynamicReplies(false,mDynamic.getId(),mReply.getId());
            }
        });
        // Initial request. Because mAdapter is still null, its result decides between a LoadView
        // state and creating the list.
        mPresenter.getDynamicReplies(false,mDynamic.getId(),mReply.getId());
    }

    /**
     * With no list yet, LoadView switches to Request_Failure with the network-error text.
     * Otherwise a toast is shown, and the spinner stops for a first page or the footer turns to
     * Failure for load more.
     */
    @Override
    public void showRequestRepliesError(boolean isLoadMore, BusinessException e) {
        if(mAdapter==null){
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure,getString(R.string.network_error));
        }else{
            ToastUtils.showToast(this,R.string.network_error);
            if(!isLoadMore){
                mRefreshLayout.setRefreshing(false);
            }else{
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    /**
     * An empty first result shows No_Data. If a list already exists, the footer becomes NoMore,
     * and a refresh also empties the list.
     */
    @Override
    public void showRequestNoMoreReplies(boolean isLoadMore) {
        if(mAdapter==null){
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        }else{
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            if (!isLoadMore){
                mRefreshLayout.setRefreshing(false);
                mAdapter.refreshData(null);
            }
        }
    }

    /**
     * On the first page: show the refresh layout, set LoadView to Normal, build the adapter, wire
     * its listeners and attach it. Later results append or replace rows. The footer is set last
     * because mAdapter is non-null on both paths by then.
     */
    @Override
    public void showDynamicReplyListView(List<DynamicSecondReply> replies, boolean noMore, boolean isLoadMore) {
        if(mAdapter==null){
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            mAdapter=new DynamicReplyAdapter(this,mRecyclerView,replies,mReply.getFrom_uid());
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    mPresenter.getDynamicReplies(true,mDynamic.getId(),mReply.getId());
                }
            });
            mAdapter.setOnItemClickedListener(new DynamicReplyAdapter.OnItemClickedListener() {
                @Override
                public void onUserHeadClicked(View v, int uid, String headUrl, String nickname) {
                    Bundle bundle=new Bundle();
                    bundle.putString("headimg",headUrl);
                    bundle.putString("nickname",nickname);
                    bundle.putInt("uid",uid);
                    jumpToActivity(UserDetailsActivity.class,bundle,v,"shareView");
                }

                @Override
                public void onItemClicked(final DynamicSecondReply rreply, final int position) {
                    final PostReplyDialog dialogFragment= PostReplyDialog.showDialog(DynamicReplyActivity.this);
                    dialogFragment.setInputHint(rreply.getFrom_name());
                    dialogFragment.setOnPostReplyCallback(new PostReplyDialog.OnPostReplyCallback() {
                        @Override
                        public void onReplySendClicked(String content) {
                            dialogFragment.resetInputView();
                            dialogFragment.dismiss();
                            mDialog.show();
                            mPresenter.sendPostReply(rreply,mDynamic,mReply,position,content);
                        }
                    });
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        }
        else{
            if(isLoadMore)
                mAdapter.appendData(replies);
            else{
                mAdapter.refreshData(replies);
                if(!isLoadMore){
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
        mAdapter.setLoadStatus(noMore? AbstractCommonAdapter.LoadStatus.NoMore: AbstractCommonAdapter.LoadStatus.Loading);
    }

    /**
     * isList separates list loading from sending a reply. A failed send only closes the blocking
     * dialog and shows a toast.
     */
    @Override
    public void showNoNetworkViews(boolean isList,boolean isLoadMore) {
        if(isList){
            if(mAdapter==null){
                mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
            }else{
                ToastUtils.showToast(this,R.string.no_connection_error);
                if(!isLoadMore){
                    mRefreshLayout.setRefreshing(false);
                }else{
                    mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
                }
            }
        }else{
            mDialog.dismiss();
            ToastUtils.showToast(this,R.string.no_connection_error);
        }
    }

    @Override
    public void showPostReplyFailureViews(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this,e.getMessage());
    }

    /**
     * Inserts the new reply and raises this screen's reply_amount by one, for example from 12 to
     * 13, then rebuilds the title. The event carries the reply's did and rid plus the parent's
     * reply_snapshot, which DynamicDetailsActivity passes to updateDynamicReplies.
     */
    @Override
    public void showUpdateReplyListViews(DynamicSecondReply reply, int position) {
        mDialog.dismiss();
        mAdapter.insertDynamicSecondReply(reply);
        mDynamic.setReply_amount(mDynamic.getReply_amount()+1);
        getSupportActionBar().setTitle(String.format(getString(R.string.reply_count_title),mDynamic.getReply_amount()));
        DynamicUpdateEvent event=new DynamicUpdateEvent(DynamicUpdateEvent.SINGAL_REPLY_COUNT,reply.getDid());
        event.setRid(reply.getRid());
        event.setReplies(mReply.getReply_snapshot());
        EventBus.getDefault().post(event);
    }
}
