/*
 * Shows one forum post, passed in the intent under "dynamic", as the list header, and loads its
 * replies below it page by page through DynamicDetailPresenter. Taps in the adapter (reply, reply
 * to a reply, praise, open a profile, open an image, open more replies) become presenter calls or
 * screen jumps. The presenter answers through the IDynamicDetailsView callbacks, which close the
 * blocking loading dialog, update the adapter and post a DynamicUpdateEvent for other screens. The
 * activity listens on EventBus only while DynamicReplyActivity, opened from here, covers it, so
 * counts changed on that screen reach this list.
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
import com.torterio.android.treeknow.ui.forum.adapter.DynamicDetailAdapter;
import com.torterio.android.treeknow.ui.forum.event.DynamicUpdateEvent;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;
import com.torterio.android.treeknow.ui.forum.presenter.DynamicDetailPresenter;
import com.torterio.android.treeknow.ui.forum.view.IDynamicDetailsView;
import com.torterio.android.treeknow.ui.forum.view.fragment.PostReplyDialog;
import com.torterio.android.treeknow.ui.media.activity.ImagePreviewActivity;
import com.torterio.android.treeknow.ui.user.view.activity.UserDetailsActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LineDividerDecoration;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 动态详情
 *
 */
public class DynamicDetailsActivity extends BaseActivity implements IDynamicDetailsView{

    private RecyclerView mRecyclerView;

    private DynamicDetailAdapter mAdapter;
    private DynamicDetailPresenter mPresenter;
    /**
     * The post shown as the header. It is read once in initData and used without a null check,
     * because its id goes into every reply request.
     */
    private Dynamic mDynamic;
    /**
     * Non-cancelable progress dialog. It is shown before each praise or reply request and closed
     * by the matching success or failure callback.
     */
    private CommonLoadingDialog mDialog;
    /**
     * Set just before DynamicReplyActivity is opened. The following onPause then registers for
     * EventBus, and the next onResume unregisters and clears the flag, so events arrive only while
     * that screen is on top.
     */
    private boolean isHangUp=false;
    /**
     * Pull-to-refresh container. Whichever callback ends a first-page request stops its spinner.
     */
    private SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_dynamic_details);
        // initData must run first, because the listeners built in initViews and its initial
        // request read mDynamic and mPresenter.
        initData();
        initViews();
    }

    private void initData() {
        mPresenter=new DynamicDetailPresenter(this, mActive);
        mDynamic= (Dynamic) getIntent().getSerializableExtra("dynamic");
    }

    private void initViews() {
        Toolbar toolbar= (Toolbar) findViewById(R.id.activity_dynamic_details_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.dynamic_detail_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.activity_dynamic_detials_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh asks for the first page again. With isLoadMore false, the
                // callbacks replace the list and stop the spinner.
                mPresenter.getDynamicReplies(mDynamic.getId(),0,false);
            }
        });
        mRecyclerView= (RecyclerView) findViewById(R.id.activity_dynamic_detials_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new LineDividerDecoration(this));
        mDialog=new CommonLoadingDialog(this);
        mDialog.setCancelable(false);
        mAdapter=new DynamicDetailAdapter(this,mRecyclerView);
        // The post is drawn as the adapter header, so it shows before any replies have loaded.
        mAdapter.setHeader(mDynamic);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Triggered from the adapter footer. With isLoadMore true, the callbacks append
                // rows and set the footer state instead of touching the spinner.
                mPresenter.getDynamicReplies(mDynamic.getId(),0,true);
            }
        });
        mAdapter.setOnDynamicClickedListener(new DynamicDetailAdapter.OnDynamicClickedListener() {
            @Override
            public void onShareClicked(Dynamic dynamic, int position) {
                //do nothing when share clicked
            }
            // Opens the author's profile with the head image, nickname and uid in the bundle. The
            // tapped view and the name "shareView" are passed to jumpToActivity along with it.
            public void onUserHeadClicked(View view, int uid, String headImg, String nickname) {
                Bundle bundle=new Bundle();
                bundle.putString("headimg",headImg);
                bundle.putString("nickname",nickname);
                bundle.putInt("uid",uid);
                jumpToActivity(UserDetailsActivity.class,bundle,view,"shareView");
            }

            @Override
            public void onReplyClicked(final Dynamic dynamic, final int position) {
                // Top-level reply to the post, so the hint starts empty. On send, the dialog
                // clears and closes itself, then the blocking dialog is shown and the request goes
                // out.
                final PostReplyDialog dialogFragment= PostReplyDialog.showDialog(DynamicDetailsActivity.this);
                dialogFragment.setInputHint("");
                dialogFragment.setOnPostReplyCallback(new PostReplyDialog.OnPostReplyCallback() {
                    @Override
                    public void onReplySendClicked(String content) {
                        dialogFragment.resetInputView();
                        dialogFragment.dismiss();
                        mDialog.show();
                        mPresenter.sendPostReply(dynamic,position,content);
                    }
                });
            }
            // Reply aimed at an existing reply, so the hint shows the target's name. The target's
            // name, head and uid go to the presenter together with this screen's mDynamic, the
            // reply and its position.
            public void onRReplyClicked(final String toName, final String toHead, final int toUid, final DynamicReply reply, final int position) {
                final PostReplyDialog dialogFragment=PostReplyDialog.showDialog(DynamicDetailsActivity.this);
                dialogFragment.setInputHint(toName);
                dialogFragment.setOnPostReplyCallback(new PostReplyDialog.OnPostReplyCallback() {
                    @Override
                    public void onReplySendClicked(String content) {
                        dialogFragment.resetInputView();
                        dialogFragment.dismiss();
                        mDialog.show();
                        mPresenter.sendPostRReply(toName,toHead,toUid,mDynamic,reply,position,content);
                    }
                });
            }

            @Override
            public void onMoreRepliesClicked(DynamicReply reply, int position) {
                // The flag must be set before the jump, so that the onPause caused by the jump
                // registers this activity on EventBus.
                isHangUp=true;
                Bundle bundle=new Bundle();
                bundle.putSerializable("dynamic",mDynamic);
                bundle.putSerializable("reply",reply);
                jumpToActivity(DynamicReplyActivity.class,bundle);
            }

            @Override
            public void onPraiseClicked(Dynamic dynamic, int position) {
                mDialog.show();
                // Praises the header post held in mDynamic and passes position -1 instead of the
                // tapped position. The success callback gets the position back from the presenter.
                mPresenter.praiseDynamic(mDynamic,-1);
            }

            @Override
            public void onImageClicked(int position,String[] images) {
                Bundle bundle=new Bundle();
                bundle.putInt("position",position);
                // The preview screen receives the whole image array plus the index that was
                // tapped.
                bundle.putStringArray("images",images);
                jumpToActivity(ImagePreviewActivity.class,bundle);
            }
        });
        // The first page is requested only after the adapter and its listeners exist, because
        // every list callback writes to mAdapter.
        mPresenter.getDynamicReplies(mDynamic.getId(),0,false);
    }


    /**
     * 订阅定点评论到达事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DynamicUpdateEvent event) {
        // Delivered on the main thread while registered. A reply-count event passes its replies
        // and reply id to the adapter, a praise-count event only updates the header's praise
        // count, and any other signal is ignored.
        switch(event.getSingal()){
            case DynamicUpdateEvent.SINGAL_REPLY_COUNT:
                mAdapter.updateDynamicReplies(event.getReplies(),event.getRid());
                break;
            case DynamicUpdateEvent.SINGAL_PRAISE_COUNT:
                mAdapter.updateDynamicPraiseCount();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on return from DynamicReplyActivity. Unregistering here closes the window in which
     * events posted from that screen are delivered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //当点击评论中的更多评论，eventbus还是会回调，当再次返回本页面时，eventbus事件无需再回调
        if (isHangUp){
            EventBus.getDefault().unregister(this);
            isHangUp=false;
        }
    }

    /**
     * Registers only when the pause comes from opening DynamicReplyActivity, so replies posted
     * there still update this list while it is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        //当点击评论中的更多评论，eventbus还是会回调，当再次返回本页面时，eventbus事件无需再回调
        if(isHangUp)
            EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A first-page failure stops the refresh spinner, while a load-more failure marks the footer
     * as Failure. The toast shows the no-connection text.
     */
    @Override
    public void showNoNetworkViews(boolean isLoadMore) {
        ToastUtils.showToast(this,R.string.no_connection_error);
        if(!isLoadMore){
            mRefreshLayout.setRefreshing(false);
        }else{
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
        }
    }

    @Override
    public void showRequestDynamicReplyError(boolean isLoadMore, BusinessException e) {
        ToastUtils.showToast(this,R.string.network_error);
        if(!isLoadMore){
            mRefreshLayout.setRefreshing(false);
        }else{
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
        }
    }

    /**
     * The footer is set to NoMore in both cases. For a first-page request, refreshData(null) also
     * empties the list, leaving only the header.
     */
    @Override
    public void showRequestNoMoreDynamics(boolean isLoadMore) {
        mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        if (!isLoadMore){
            mAdapter.refreshData(null);
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Load more appends rows, while a first page replaces them and stops the spinner. The footer
     * is then set from noMore: true gives NoMore, false leaves it in Loading.
     */
    @Override
    public void showDynamicReplyListView(List<DynamicReply> replies, boolean noMore,boolean isLoadMore) {
            if(isLoadMore)
                mAdapter.appendData(replies);
            else{
                mAdapter.refreshData(replies);
                if(!isLoadMore){
                    mRefreshLayout.setRefreshing(false);
                }
            }
            mAdapter.setLoadStatus(noMore? AbstractCommonAdapter.LoadStatus.NoMore: AbstractCommonAdapter.LoadStatus.Loading);
    }

    /**
     * Praise failure closes the blocking dialog and shows the exception's own message.
     */
    @Override
    public void showPraiseDynamicFailureViews(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this,e.getMessage());
    }

    /**
     * The row at the position reported by the presenter gets the new praise amount. The posted
     * event carries only the praise signal and this post's id.
     */
    @Override
    public void showPraiseDynamicSuccessViews(int position,int amount) {
        mDialog.dismiss();
        mAdapter.updatePraiseAmountByPosition(position,amount);
        //通知树洞列表更新分享的赞赏数目
        EventBus.getDefault().post(new DynamicUpdateEvent(DynamicUpdateEvent.SINGAL_PRAISE_COUNT,mDynamic.getId()));
    }

    /**
     * The new reply is inserted at the position the presenter returns. The event is built with
     * just the signal and post id, with no replies or reply id set on it.
     */
    @Override
    public void showReplyDynamicSuccessViews(DynamicReply reply,int index,int position) {
        mDialog.dismiss();
        mAdapter.addDynamicReply(reply,position);
        //通知动态树洞更新评论
        EventBus.getDefault().post(new DynamicUpdateEvent(DynamicUpdateEvent.SINGAL_REPLY_COUNT,mDynamic.getId()));
    }
    /**
     *
     * Reply发布失败提示
     */
    @Override
    public void showReplyDynamicFailureViews(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this,e.getMessage());
    }


    /**
     * 更新评论中的评论
     * @param content
     * @param position
     */
    @Override
    public void showRReplyDynamicSuccessViews(String content, int position) {
        // The adapter updates the reply at position with the new content, and then the same
        // reply-count event as for a top-level reply is posted.
        mDialog.dismiss();
        mAdapter.updateDyanmicAndReply(content,position);
        EventBus.getDefault().post(new DynamicUpdateEvent(DynamicUpdateEvent.SINGAL_REPLY_COUNT,mDynamic.getId()));
    }
    /**
     * 评论中的评论发布失败提示
     * @param e
     */
    @Override
    public void showRReplyDynamicFailureViews(BusinessException e) {
        // Closes the blocking dialog and shows the exception's message as a toast.
        mDialog.dismiss();
        ToastUtils.showToast(this,e.getMessage());
    }

}
