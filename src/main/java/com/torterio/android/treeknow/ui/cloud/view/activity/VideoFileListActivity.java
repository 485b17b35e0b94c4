/*
 * Shows a paged list of video files for one folder, identified by the bid, fid and name intent
 * extras, and forwards user actions to VideoFileListPresenter, whose answers come back through the
 * IVideoFileListView methods below. getVideoFiles is called with false for the first load and for
 * pull-to-refresh, and with true for the adapter's load-more. The callbacks use that flag to
 * choose between replacing or appending and between stopping the spinner or setting the footer.
 * Deleting and sharing show a non-cancelable loading dialog until a result arrives. EventBus
 * registration lasts from initData to onDestroy, so new videos are added at the top and removals
 * are posted.
 */
package com.torterio.android.treeknow.ui.cloud.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleAnimationListener;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.cloud.adapter.VideoFileAdapter;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.ui.cloud.presenter.VideoFileListPresenter;
import com.torterio.android.treeknow.ui.cloud.view.IVideoFileListView;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.view.activity.SelectFamilyMemberActivity;
import com.torterio.android.treeknow.ui.media.activity.VideoPlayerActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 视频列表界面
 */
public class VideoFileListActivity extends BaseActivity implements IVideoFileListView {

    /**
     * Request code for the family member picker, checked in onActivityResult to finish a share
     * started from the adapter.
     */
    private final int CODE_REQUEST_SELECT_MEMBER = 100;
    private View mUploadBtn;
    private boolean mUploadBtnHiding; //上传按钮是否正在缩小
    private String mTitle; //视频标题
    private String mBid; //视频资源id
    private int mFid; //视频文件夹id

    private RecyclerView mRecyclerView;
    private VideoFileAdapter mAdapter;
    /**
     * The video chosen for sharing. It is held across the picker and read in onActivityResult;
     * each share click replaces it.
     */
    private VideoFile mSharedFile;
    private CommonLoadingDialog mLoadingDialog;
    private SwipeRefreshLayout mRefreshLayout;

    private VideoFileListPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_video_file_list);
        // The order matters: initData sets the fid, title and presenter that initViews reads
        // before it starts the first load.
        initData();
        initViews();
    }

    private void initData() {
        mBid = getIntent().getStringExtra("bid");
        mTitle = getIntent().getStringExtra("name");
        // Falls back to -1 when the extra is missing, and is passed to the presenter unchanged.
        mFid = getIntent().getIntExtra("fid", -1);
        mPresenter = new VideoFileListPresenter(this, mActive);
        // Matched by unregister in onDestroy. While registered, every posted FolderChangedEvent
        // reaches onMessageEvent.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.activity_video_file_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mTitle);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mUploadBtn = findViewById(R.id.activity_video_file_list_upload);

        mRefreshLayout = findViewById(R.id.activity_video_file_list_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the first page. The spinner is stopped by showFileListView,
                // showFilesErrorView, showNoMoreFiles or the list branch of showNoNetworkViews.
                mPresenter.getVideoFiles(mFid, false);
            }
        });

        mRecyclerView = findViewById(R.id.activity_video_file_list_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The threshold is one action bar height in pixels. At or beyond that scroll
                // offset the button grows in; above it the button shrinks out. With a 168 px bar,
                // an offset of 170 shows it and an offset of 40 hides it.
                int height = getResources().getDimensionPixelSize(R.dimen.actionBarSize);
                if (recyclerView.computeVerticalScrollOffset() >= height) {
                    // onScrolled runs for every scroll step, so this returns early when the button
                    // is already shown and not shrinking rather than restarting the animation.
                    if (mUploadBtn.getVisibility() == View.VISIBLE && !mUploadBtnHiding) {
                        return;
                    }
                    // Cancels any scale still in progress before the new one, so the two never
                    // overlap; visibility is set afterwards so the button is left shown. A shrink
                    // cancelled here must not hide the button when it ends.
                    mUploadBtnHiding = false;
                    mUploadBtn.clearAnimation();
                    mUploadBtn.setVisibility(View.VISIBLE);
                    // Grows from zero to full size around the centre in 500 ms. fillAfter keeps
                    // the final scale once it ends.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    mUploadBtn.startAnimation(scaleAnimation);
                } else {
                    // A button that is not VISIBLE needs no shrink.
                    if (mUploadBtn.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    mUploadBtn.clearAnimation();
                    // Shrinks from full size to zero around the centre. fillAfter keeps it at zero
                    // until the listener sets GONE.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE is set only when the shrink finishes, so the button stays drawn
                            // while it shrinks; the visibility checks above depend on this. A
                            // shrink cancelled by a new grow leaves the button shown.
                            if (mUploadBtnHiding) {
                                mUploadBtn.setVisibility(View.GONE);
                                mUploadBtnHiding = false;
                            }
                        }
                    });
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    // Raised before the start so the end listener can see it. The grow branch
                    // lowers it before clearing, so a cancelled shrink leaves the button shown.
                    mUploadBtnHiding = true;
                    mUploadBtn.startAnimation(scaleAnimation);
                }
            }
        });
        // Built before the adapter callbacks are set up. Being non-cancelable, it closes only when
        // a result callback dismisses it.
        mLoadingDialog = new CommonLoadingDialog(this);
        mLoadingDialog.setCancelable(false);

        mAdapter = new VideoFileAdapter(this, mRecyclerView);
        mAdapter.setCallback(new VideoFileAdapter.VideoFileListCallback() {
            @Override
            public void onPlayVideo(String uri) {
                // The URI is handed to VideoPlayerActivity under the key "video_path".
                Bundle bundle = new Bundle();
                bundle.putString("video_path", uri);
                jumpToActivity(VideoPlayerActivity.class, bundle);
            }

            @Override
            public void onUploadVideo() {
                // Shares the upload button's path. onUploadVideoClick does not use its view, so
                // null is passed.
                onUploadVideoClick(null);
            }

            @Override
            public void onDeleteVideo(VideoFile videoFile, int groupPosition, int childPosition) {
                // The dialog stays until showDeleteFileSuccessView or showDeleteFileErrorView
                // dismisses it, or the non-list branch of showNoNetworkViews does.
                mLoadingDialog.show();
                mPresenter.deleteVideo(mBid, videoFile, groupPosition, childPosition);
            }

            @Override
            public void onShareVideoClicked(VideoFile videoFile) {
                // Kept here because the picker returns only the member. onActivityResult combines
                // this video's id with that member's uid.
                mSharedFile = videoFile;
                jumpToActivityForResult(SelectFamilyMemberActivity.class, CODE_REQUEST_SELECT_MEMBER);
            }
        });
        mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the next page with true, so the result goes to the append or footer
                // branches.
                mPresenter.getVideoFiles(mFid, true);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // Runs last, so the adapter and refresh layout exist before results come in.
        mPresenter.getVideoFiles(mFid, false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the EventBus registration made in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If the picker is cancelled, nothing is shared and mSharedFile is left as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CODE_REQUEST_SELECT_MEMBER) {
            // The member returns as a Serializable under "data". The dialog then waits for a share
            // success or failure callback.
            FamilyMember member = (FamilyMember) data.getSerializableExtra("data");
            mLoadingDialog.show();
            mPresenter.shareVideoFile(mSharedFile.getId(), member.getUid());
        }
    }

    /**
     * With MAIN delivery this runs on the UI thread, so the adapter can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FolderChangedEvent event) {
        // Only video additions are acted on. Other signals reach default, including the
        // SINGAL_VIDEO_REMOVED events this activity posts itself.
        switch (event.getSingal()) {
            case FolderChangedEvent.SINGAL_VIDEO_ADDED:
                //新视频放到列表顶部
                mAdapter.headData(event.getVideoFile());
                break;
            default:
                break;
        }
    }

    /**
     * The view's selected state tracks edit mode. Each click flips it, swaps the label and updates
     * the adapter. The cast requires the view to be a TextView.
     */
    public void onFileManagerClicked(View view) {
        if (view.isSelected()) {
            view.setSelected(false);
            ((TextView)view).setText(R.string.manage_title);
            mAdapter.setEditMode(false);
        }
        else {
            view.setSelected(true);
            ((TextView)view).setText(R.string.exit_manage_title);
            mAdapter.setEditMode(true);
        }
    }


    /**
     * Starts AddVideoFileActivity with this screen's fid and bid. No result is read back; added
     * videos arrive through onMessageEvent.
     */
    public void onUploadVideoClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("fid", mFid);
        bundle.putString("bid", mBid);
        jumpToActivity(AddVideoFileActivity.class, bundle);
        // Overrides the transition of the activity started just above.
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.alpha_out);
    }

    /**
     * 当网络不可连接
     */
    @Override
    public void showNoNetworkViews(boolean isListRequest, boolean isLoadMore) {
        // A toast always shows. With isListRequest set, isLoadMore chooses between stopping the
        // refresh spinner and marking the footer failed; otherwise the loading dialog is
        // dismissed.
        ToastUtils.showToast(this, R.string.no_connection_error);
        if (isListRequest) {
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        } else {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 获取视频列表失败
     * @param isLoadMore 是否是加载更多，false为下拉刷新
     * @param exception 具体错误
     */
    @Override
    public void showFilesErrorView(boolean isLoadMore, BusinessException exception) {
        // A fixed network error string is shown, and the exception is not used.
        ToastUtils.showToast(this, R.string.network_error);
        if (!isLoadMore) {
            //关闭下拉刷新
            mRefreshLayout.setRefreshing(false);
        } else {
            //设置底部加载状态为加载错误
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
        }
    }

    /**
     * 获取视频列表成功
     * @param videoFiles 根据id获取到的视频数据列表
     * @param isNoMoreData 是否没有更多
     * @param isLoadMore 是否是加载更多
     */
    @Override
    public void showFileListView(List<VideoFile> videoFiles, boolean isNoMoreData, boolean isLoadMore) {
        // On load-more the page is appended; on refresh the list is replaced and the spinner
        // stops. Afterwards the footer is NoMore if no more data exists, and Loading otherwise.
        if (isLoadMore) {
            mAdapter.appendData(videoFiles);
        } else {
            mAdapter.refreshData(videoFiles);
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            }
        }
        //设置加载完成
        mAdapter.setLoadStatus(isNoMoreData ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    /**
     * 删除视频失败
     * @param exception 具体错误
     */
    @Override
    public void showDeleteFileErrorView(BusinessException exception) {
        // Shows the exception's own message, unlike list errors, which use a fixed string.
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, exception.getMessage());
    }

    /**
     * 删除视频成功
     * @param videoFile 视频所在的文件夹
     * @param childPosition 视频在文件夹里所处的位置
     */
    @Override
    public void showDeleteFileSuccessView(VideoFile videoFile, int childPosition) {
        mLoadingDialog.dismiss();
        // Posts the removal to other FolderChangedEvent subscribers, then gives the adapter the
        // file's getVideos list and the removed child index.
        FolderChangedEvent event = new FolderChangedEvent(FolderChangedEvent.SINGAL_VIDEO_REMOVED);
        event.setVideoFile(videoFile);
        EventBus.getDefault().post(event);
        //更新UI上的数据
        mAdapter.updateDataWithPosition(videoFile.getVideos(), childPosition);
    }

    /**
     * 已经没有更多视频
     * @param isLoadMore 是否是加载更多
     */
    @Override
    public void showNoMoreFiles(boolean isLoadMore) {
        // The footer is set to NoMore in both cases. On a refresh, the list is also cleared with
        // null and the spinner stops.
        mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        if (!isLoadMore) {
            mAdapter.refreshData(null);
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 分享视频失败
     * @param exception 具体错误
     */
    @Override
    public void showShareVideoFileFailureView(BusinessException exception) {
        // Closes the dialog opened in onActivityResult, then shows the exception's message.
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, exception.getMessage());
    }

    /**
     * 分享视频成功
     */
    @Override
    public void showShareVideoFileSuccessView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.share_success);
    }
}
