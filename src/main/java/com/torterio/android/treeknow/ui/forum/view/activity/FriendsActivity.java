/*
 * Shows the user's friend list in a RecyclerView beside a letter index bar, with FriendsPresenter
 * doing the loading and calling back into the IFriendsView methods below. onCreate builds the
 * presenter before the views because initViews ends by requesting the friends. Load outcomes
 * switch the LoadView between network error, request failure, no data and normal, and a successful
 * load builds the adapter and feeds the pinyin list to the index bar. A follow tap shows a loading
 * dialog that the add or delete callbacks dismiss. Tapping a friend opens user details for a
 * result, and on RESULT_OK that friend's status is flipped.
 */
package com.torterio.android.treeknow.ui.forum.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.adapter.FriendAdapter;
import com.torterio.android.treeknow.ui.forum.model.Friend;
import com.torterio.android.treeknow.ui.forum.model.FriendPinyinBean;
import com.torterio.android.treeknow.ui.forum.presenter.FriendsPresenter;
import com.torterio.android.treeknow.ui.forum.view.IFriendsView;
import com.torterio.android.treeknow.ui.user.view.activity.UserDetailsActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;
import com.torterio.android.treeknow.views.index_bar.IndexBar;

import java.util.List;

/**
 * 描述：好友列表界面
 */
public class FriendsActivity extends BaseActivity implements IFriendsView {
    private View mContentView;
    private RecyclerView mRecyclerView;
    private IndexBar mIndexBar;
    private FriendsPresenter mPresenter;
    private CommonLoadingDialog mDialog;
    private LoadView mLoadView;
    private FriendAdapter mAdapter;
    /**
     * Row of the friend last opened in user details; onActivityResult uses it to pick the row to
     * update, and each new click overwrites it.
     */
    private int mPosition;
    /**
     * Request code handed to the user details screen when a friend row is tapped.
     */
    private final int REQUEST_CODE_DETAILS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_friends);
        // initData must come first: initViews ends with mPresenter.getFriends(), which would throw
        // NullPointerException on a null presenter.
        initData();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mPresenter = new FriendsPresenter(this, mActive);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.activity_friends_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.my_friends_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mContentView = findViewById(R.id.activity_friends_content);
        mRecyclerView = ((RecyclerView) findViewById(R.id.activity_friends_listview));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mIndexBar = (IndexBar) findViewById(R.id.activity_friends_indexbar);
        // The index bar gets the list's own layout manager rather than a separate one.
        mIndexBar.setNeedRealIndex(false).setLayoutManager(layoutManager);
        mLoadView = (LoadView) findViewById(R.id.activity_friends_loadview);
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                // Retries the whole load; the outcome comes back through the same show callbacks
                // as the first request.
                mPresenter.getFriends();
            }
        });
        mDialog = new CommonLoadingDialog(this);
        // Not cancelable, so once shown only a relationship callback closes it.
        mDialog.setCancelable(false);
        mPresenter.getFriends();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // mAdapter is null if the screen was recreated and its first load has not finished; that
        // load reads the friends afresh.
        if (mAdapter != null) mAdapter.reverseFriendStatus(mPosition);
    }

    @Override
    public void showNoNetworkViews() {
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
    }

    @Override
    public void showFriendErrorView(BusinessException e) {
        mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
    }

    @Override
    public void showNoFriendView() {
        mLoadView.setStatus(LoadView.LoadStatus.No_Data);
    }

    @Override
    public void showFriendListView(List<Friend> mFriendList, List<FriendPinyinBean> mPinyinList) {
        mLoadView.setStatus(LoadView.LoadStatus.Normal);
        mContentView.setVisibility(View.VISIBLE);
        // A fresh adapter replaces any earlier one on each successful load, so the rows always
        // match the latest list.
        mAdapter = new FriendAdapter(this, mRecyclerView);
        mAdapter.setFriends(mFriendList);
        mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        mAdapter.setOnItemClickedListener(new FriendAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(View imgHead, int position, boolean follow, Friend friend) {
                // Saved before launching so the result handler knows which row came back.
                mPosition = position;
                Bundle bundle = new Bundle();
                bundle.putString("headimg", friend.getHeadimg());
                bundle.putString("nickname", friend.getNickname());
                bundle.putString("sign", friend.getSign());
                bundle.putInt("uid", friend.getUid());
                // The tapped head image and the name shareView go along with the launch, and the
                // bundle carries the friend's head image, nickname, sign and uid.
                jumpToActivityForResult(UserDetailsActivity.class, bundle, imgHead,
                        "shareView", REQUEST_CODE_DETAILS);
            }

            @Override
            public void onFollowClicked(int position, boolean follow, Friend friend) {
                mDialog.show();
                // The position travels with the request so the success callback can update that
                // same row.
                mPresenter.changeRelationship(position, follow, friend);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The index bar's letters come from the pinyin list, not from the friend objects
        // themselves.
        mIndexBar.setSourceDatas(mPinyinList).invalidate();
        mRecyclerView.addItemDecoration(new LineDividerDecoration(this, 1));
    }

    @Override
    public void showDeleteFriendSuccessView(int position) {
        mDialog.dismiss();
        // Passes the position that was sent with changeRelationship back to the adapter.
        mAdapter.deleteFriendByPosition(position);
    }

    @Override
    public void showDeleteFriendFailureView(BusinessException e) {
        mDialog.dismiss();
        // On failure only the dialog closes and the exception's message is shown; the row is left
        // as it was.
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showAddFriendFailureView(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showAddFriendSuccessView(int position, String objectId) {
        mDialog.dismiss();
        // The adapter receives the row position together with the objectId returned for the new
        // relationship.
        mAdapter.addFriendByPosition(position, objectId);
    }
}
