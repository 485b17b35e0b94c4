/*
 * Lists messages in a pull-to-refresh RecyclerView. The presenter loads pages and reports back
 * through the ITreeHoleMessageView callbacks. While mAdapter is null nothing has been shown yet,
 * so no-network, failure and empty results go to the LoadView. The first success creates the
 * adapter, and later results replace or extend its data. The audio player manager shared with the
 * adapter is resumed, paused and stopped along with the activity.
 */
package com.torterio.android.treeknow.ui.home.view.activity;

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
import com.torterio.android.treeknow.ui.home.adapter.TreeHoleMessageAdapter;
import com.torterio.android.treeknow.ui.home.model.TreeHoleMessage;
import com.torterio.android.treeknow.ui.home.presenter.TreeHoleMessagePresenter;
import com.torterio.android.treeknow.ui.home.view.ITreeHoleMessageView;
import com.torterio.android.treeknow.ui.media.activity.ImagePreviewActivity;
import com.torterio.android.treeknow.ui.media.activity.VideoPlayerActivity;
import com.torterio.android.treeknow.ui.media.utils.AudioPlayerManager;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

/**
 * TreeHoleMessageActivity
 */
public class TreeHoleMessageActivity extends BaseActivity implements ITreeHoleMessageView {

    /**
     * Requests pass false for a fresh first page (initial, pull-to-refresh and reload) and true
     * for the next page (the adapter's load-more).
     */
    private TreeHoleMessagePresenter mPresenter;

    private LoadView mLoadView;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Null until the first successful load. Each view callback branches on it to choose between
     * the LoadView and the list.
     */
    private TreeHoleMessageAdapter mAdapter;

    /**
     * Handed to the adapter so it can play audio messages. The lifecycle methods below drive it.
     */
    private AudioPlayerManager mAudioPlayerManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_tree_hole_message);
        // initData must run first, because initView ends by sending a request through mPresenter.
        initData();
        initView();
    }

    private void initData() {
        mPresenter = new TreeHoleMessagePresenter(this, mActive);
        mAudioPlayerManager = new AudioPlayerManager(this);


    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_tree_hole_message_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.personal_message);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mLoadView = (LoadView) findViewById(R.id.activity_tree_hole_message_load);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_tree_hole_message_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_tree_hole_message_listview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        LineDividerDecoration decoration = new LineDividerDecoration(this);
        mRecyclerView.addItemDecoration(decoration);

        // Both pull-to-refresh and the LoadView's reload button ask again for the first page.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getTreeHoleMessages(false);
            }
        });

        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getTreeHoleMessages(false);
            }
        });

        // The first request is sent at creation. Its result arrives through one of the view
        // callbacks below.
        mPresenter.getTreeHoleMessages(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAudioPlayerManager.resumeAudio();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAudioPlayerManager.pauseAudio();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAudioPlayerManager.stopAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter exists only after a successful load, so the null check covers a screen that
        // never showed a list.
        if (mAdapter != null) {
            mAdapter.release();
        }
    }

    @Override
    public void showNoNetworkViews(boolean isRequestRefresh, boolean isRefresh) {
        // With no list yet, the whole screen turns into the network-error state. Otherwise the
        // list stays and a toast reports the error.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        } else {
            ToastUtils.showToast(this, R.string.no_connection_error);
            // The first flag is true for a load-more, whose footer then offers a retry; otherwise
            // the refresh spinner stops.
            if (!isRequestRefresh) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    @Override
    public void showTreeHoleMessageFailureView(boolean isRefresh, BusinessException e) {
        // Before anything is shown the load view reports the failure; otherwise the list stays and
        // a toast appears. The first flag is true for a load-more, whose footer then offers a
        // retry; otherwise the refresh spinner stops.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
        } else {
            ToastUtils.showToast(this, e.getMessage());
            if (isRefresh) {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            } else {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showNoTreeHoleMessageView(boolean isRefresh) {
        // The flag is true for a load-more, which ends the list; a refresh keeps the list shown.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else if (isRefresh) {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void showTreeHoleMessageSuccessView(List<TreeHoleMessage> messages, boolean hasNoMore, boolean isLoadMore) {
        // On the first success the refresh layout is shown, the load view goes back to Normal, and
        // the adapter is built with this page and its listeners.
        if (mAdapter == null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            mAdapter = new TreeHoleMessageAdapter(this, mRecyclerView, mAudioPlayerManager, messages);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Scrolling to the list's load-more point asks for the next page.
                    mPresenter.getTreeHoleMessages(true);
                }
            });
            mAdapter.setMessageClickedListener(new TreeHoleMessageAdapter.OnMessageClickedListener() {
                @Override
                public void onPlayVideo(String path) {
                    Bundle bundle = new Bundle();
                    bundle.putString("video_path", path);
                    jumpToActivity(VideoPlayerActivity.class, bundle);
                }

                @Override
                public void onViewImage(int position, String[] paths) {
                    // The tapped index and the full path array go along, so the preview can open
                    // at the chosen image.
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putStringArray("images", paths);
                    jumpToActivity(ImagePreviewActivity.class, bundle);
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            // Later results are appended for a load-more. A refresh instead replaces the data and
            // stops the spinner.
            if (isLoadMore) {
                mAdapter.appendData(messages);
            } else {
                mAdapter.refreshData(messages);
                if (!isLoadMore) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
        // Runs on both paths, so a new or reused adapter ends in NoMore when hasNoMore is true,
        // and in Loading otherwise.
        mAdapter.setLoadStatus(hasNoMore
                ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }
}
