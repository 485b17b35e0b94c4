/*
 * Shows one audio folder's recordings in a paged, pull-to-refresh list, and handles playing,
 * deleting, sharing and adding recordings. The folder's name, bid and fid come from the launching
 * Intent. The presenter loads pages by fid and reports back through the IAudioFileListView
 * callbacks, which feed the adapter and clear whichever spinner, footer or loading dialog the
 * request started. Adding first asks for the record-audio permission, whose outcome reaches
 * onSucceed or onFailed through PermissionManager. EventBus is registered in initData and
 * unregistered in onDestroy, and incoming added-recording events put the new file at the head of
 * the list.
 */
package com.torterio.android.treeknow.ui.cloud.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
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
import com.torterio.android.treeknow.permission.PermissionListener;
import com.torterio.android.treeknow.permission.PermissionManager;
import com.torterio.android.treeknow.permission.Rationale;
import com.torterio.android.treeknow.permission.RationaleListener;
import com.torterio.android.treeknow.permission.SettingDialog;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.cloud.adapter.AudioFileAdapter;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.presenter.AudioFileListPresenter;
import com.torterio.android.treeknow.ui.cloud.view.IAudioFileListView;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.view.activity.SelectFamilyMemberActivity;
import com.torterio.android.treeknow.ui.media.utils.AudioPlayerManager;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 录音文件列表Activity
 */
public class AudioFileListActivity extends BaseActivity implements IAudioFileListView, PermissionListener {

    /**
     * 申请录音权限
     */
    private final int CODE_REQUEST_PERMISSION = 101;

    /**
     * 选择家庭成员进行录音文件分享
     */
    private final int CODE_REQUEST_SELECT_MEMBER = 102;

    /**
     * 录音文件夹名称
     */
    private String mTitle;

    /**
     * 父文件夹ID
     */
    private String mBid;

    /**
     * 父文件夹FID
     */
    private int mFid;

    /**
     * 下拉刷新控件
     */
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * 上传文件按钮
     */
    private View mUploadBtn;
    /**
     * Set while a scale-out is playing. The scroll listener clears it to cancel a pending hide,
     * and the shrink's end callback hides the button only while the flag is still true.
     */
    private boolean mUploadBtnHiding; //上传按钮是否正在缩小

    /**
     * 录音文件列表
     */
    private RecyclerView mRecyclerView;

    /**
     * 录音文件列表适配器
     */
    private AudioFileAdapter mAdapter;

    /**
     * 录音文件列表业务逻辑控制器
     */
    private AudioFileListPresenter mPresenter;

    /**
     * 加载进度对话框
     */
    private CommonLoadingDialog mLoadingDialog;

    /**
     * The adapter receives this same instance, so the lifecycle calls below pause, resume and stop
     * whatever the list is playing.
     */
    private AudioPlayerManager mAudioPlayerManager;

    /**
     * 分享的录音文件
     */
    private AudioFile mSharedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(0xffffffff);
        setContentView(R.layout.activity_audio_file_list);
        initData();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mTitle = getIntent().getStringExtra("name");
        mBid = getIntent().getStringExtra("bid");
        // The fid defaults to -1 when the extra is absent, and that value is passed unchanged to
        // every page request.
        mFid = getIntent().getIntExtra("fid", -1);
        mPresenter = new AudioFileListPresenter(this, mActive);
        mAudioPlayerManager = new AudioPlayerManager(this);
        // EventBus registration needs a @Subscribe method on this class, which onMessageEvent
        // supplies; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_audio_file_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mTitle);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mUploadBtn = findViewById(R.id.activity_audio_file_list_upload);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_audio_file_list_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The false flag marks a first-page reload, as opposed to the true flag passed
                // from onLoadMore.
                mPresenter.getAudioFiles(mFid, false);
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_audio_file_list_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //监听RecyclerView的滚动事件，控制上传按钮的显示和隐藏
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //判断当前滚动位置是否超过一定的阈值，据此处理相关的UI动画效果
                int dist = getResources().getDimensionPixelSize(R.dimen.actionBarSize);
                // The button is shown once the list has scrolled at least one action-bar height
                // and shrunk away below that. For example, with a 168 px threshold an offset of
                // 200 scales it in and an offset of 100 scales it out.
                if (recyclerView.computeVerticalScrollOffset() >= dist) {
                    // The visibility check makes each threshold crossing start the scale-in only
                    // once instead of on every scroll callback; a button still shrinking grows again.
                    if (mUploadBtn.getVisibility() == View.VISIBLE && !mUploadBtnHiding) {
                        return;
                    }
                    // Cancels any scale animation still attached to the button before it is made
                    // visible again; a shrink cancelled here must not hide the button when it ends.
                    mUploadBtnHiding = false;
                    mUploadBtn.clearAnimation();
                    mUploadBtn.setVisibility(View.VISIBLE);
                    // Grows from zero to full size around the button's centre over 500 ms;
                    // fill-after keeps the full scale applied after the animation ends.
                    ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    animation.setFillAfter(true);
                    mUploadBtn.startAnimation(animation);
                } else {
                    if (mUploadBtn.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    mUploadBtn.clearAnimation();
                    ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(500);
                    // Fill-after keeps the button drawn at zero scale between the end of the
                    // shrink and the GONE set by the listener.
                    animation.setFillAfter(true);
                    mUploadBtnHiding = true;
                    mUploadBtn.startAnimation(animation);
                    // Visibility turns GONE only when the scale-out ends, so the shrink stays
                    // visible while it plays, and only if no scale-in cancelled it.
                    animation.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mUploadBtnHiding) {
                                mUploadBtn.setVisibility(View.GONE);
                                mUploadBtnHiding = false;
                            }
                        }
                    });
                }
            }
        });
        // The adapter gets the RecyclerView and the shared player manager, and its callback below
        // routes row actions back into this activity.
        mAdapter = new AudioFileAdapter(this, mRecyclerView, mAudioPlayerManager);
        mAdapter.setCallback(new AudioFileAdapter.AudioFileListCallback() {
            @Override
            public void onViewAudio(int position, String[] dataSource) {

            }

            @Override
            public void onUploadAudio() {
                // A row's upload action takes the same permission-gated path as
                // onUploadAudioClick.
                onUploadAudioClick(null);
            }

            @Override
            public void onDeleteAudio(AudioFile item, int parentPosition, int itemPosition) {
                // The dialog stays up until showDeleteFileSuccessView, showDeleteFileErrorView or,
                // for a non-file request, showNoNetworkViews dismisses it.
                mLoadingDialog.show();
                mPresenter.deleteAudio(mBid, item, parentPosition, itemPosition);
            }

            @Override
            public void onShareAudioClicked(AudioFile item) {
                //选择用户进行文件分享
                mSharedFile = item;
                // The file is kept in mSharedFile because the member picker returns only the
                // member; onActivityResult pairs the two under request code 102.
                jumpToActivityForResult(SelectFamilyMemberActivity.class, CODE_REQUEST_SELECT_MEMBER);
            }
        });
        mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The adapter asks for the next page, and the true flag tells this load apart from
                // a refresh.
                mPresenter.getAudioFiles(mFid, true);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mLoadingDialog = new CommonLoadingDialog(this);
        // Because it is not cancelable, the user cannot dismiss it while a delete or share request
        // is still pending.
        mLoadingDialog.setCancelable(false);
        // The first page is requested as soon as the views are wired, without turning on the
        // refresh spinner.
        mPresenter.getAudioFiles(mFid, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes whatever the shared player manager paused in onPause.
        mAudioPlayerManager.resumeAudio();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the screen leaves the foreground.
        mAudioPlayerManager.pauseAudio();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop runs after onPause, so a track paused there is stopped once the screen is no
        // longer visible.
        mAudioPlayerManager.stopAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter and drops the EventBus registration made in initData, so no events
        // reach a destroyed activity.
        mAdapter.release();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it changes the adapter. Only the added-recording signal
     * is handled; any other signal, including the removed signal this activity posts itself after
     * a delete, has no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FolderChangedEvent event) {
        switch (event.getSingal()) {
            case FolderChangedEvent.SINGAL_AUDIO_ADDED:
                mAdapter.headData(event.getAudioFile());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so backing out of the member picker leaves mSharedFile
        // set but shares nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case CODE_REQUEST_SELECT_MEMBER:
                //家庭成员列表中选择一个成员进行录音文件分享
                FamilyMember member = (FamilyMember) data.getSerializableExtra("data");
                mLoadingDialog.show();
                // Shares the file remembered in onShareAudioClicked with the picked member's uid;
                // a share callback or the no-network callback then dismisses the dialog.
                mPresenter.shareAudioFile(mSharedFile.getId(), member.getUid());
                break;
        }
    }

    /**
     * Toggles the adapter's edit mode, using the clicked view's selected state as the flag, and
     * swaps its label between manage and exit-manage. The view must be a TextView or the cast
     * fails.
     */
    public void onFileManagerClicked(View view) {
        if (view.isSelected()) {
            view.setSelected(false);
            ((TextView) view).setText(R.string.manage_title);
            mAdapter.setEditMode(false);
        } else {
            view.setSelected(true);
            ((TextView) view).setText(R.string.exit_manage_title);
            mAdapter.setEditMode(true);
        }
    }

    /**
     * 检查录音权限
     */
    private void checkPermission() {
        //唤起权限申请
        PermissionManager.with(this)
                .requestCode(CODE_REQUEST_PERMISSION)
                .permission(Manifest.permission.RECORD_AUDIO)
                .rationale(new RationaleListener() {
                    @Override
                    public void showRequestPermissionRationale(int requestCode, Rationale rationale) {
                        // Shown when PermissionManager decides the user should see why recording
                        // is needed.
                        PermissionManager.rationaleDialog(AudioFileListActivity.this, rationale).show();
                    }
                }).send();
    }

    /**
     * 进入录音文件上传页面
     */
    public void onUploadAudioClick(View view) {
        // Adding is always gated on RECORD_AUDIO, and the add screen is opened only from
        // onSucceed.
        checkPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionManager with this activity as the listener, which is
        // how onSucceed and onFailed get called.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onSucceed(int requestCode, List<String> grantPermissions) {
        Bundle bundle = new Bundle();
        // Passes the bid and fid this screen was opened with, so the new recording targets this
        // folder. The transition override follows the start call so that it applies to it.
        bundle.putString("bid", mBid);
        bundle.putInt("fid", mFid);
        jumpToActivity(AddAudioFileActivity.class, bundle);
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.alpha_out);
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        // Only a permanently denied permission gets the settings dialog. An ordinary denial ends
        // silently, and the user can tap upload again.
        if (PermissionManager.hasAlwaysDeniedPermission(this, deniedPermissions)) {
            PermissionManager.defaultSettingDialog(this)
                    .setSettingDialogListener(new SettingDialog.SettingDialogListener() {
                        @Override
                        public void onCancelClicked() {

                        }

                        @Override
                        public void onSettingClicked() {

                        }
                    }).show();
        }
    }

    @Override
    public void showNoNetworkViews(boolean isFileRequest, boolean isLoadMore) {
        ToastUtils.showToast(this, R.string.no_connection_error);
        // isFileRequest separates list loads, which use the refresh spinner or load-more footer,
        // from delete and share requests, which use the loading dialog.
        if (isFileRequest) {
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                // A failed page load marks the footer as failed and keeps the list already shown.
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        } else {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void showFilesErrorView(boolean isLoadMore, BusinessException e) {
        ToastUtils.showToast(this, R.string.network_error);
        if (!isLoadMore) {
            mRefreshLayout.setRefreshing(false);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
        }
    }

    @Override
    public void showFileListView(List<AudioFile> audios, boolean isLastPage, boolean isLoadMore) {
        // Load-more pages are appended, while a first-page result replaces the whole list and
        // stops the spinner. The footer becomes NoMore on the last page and Loading otherwise,
        // which leaves paging open for the next onLoadMore.
        if (isLoadMore) {
            mAdapter.appendData(audios);
        } else {
            mAdapter.refreshData(audios);
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            }
        }
        mAdapter.setLoadStatus(isLastPage ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    @Override
    public void showDeleteFileErrorView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showDeleteFileSuccessView(AudioFile folder, int parentPosition) {
        mLoadingDialog.dismiss();
        // Posts the removal for other subscribers, and this activity's own handler ignores that
        // signal. The returned file's getAudios list then replaces the children of the row at
        // parentPosition.
        FolderChangedEvent event = new FolderChangedEvent(FolderChangedEvent.SINGAL_AUDIO_REMOVED);
        event.setAudioFile(folder);
        EventBus.getDefault().post(event);
        //更新父文件夹里的录音文件
        mAdapter.updateDataWithPosition(folder.getAudios(), parentPosition);
    }

    @Override
    public void showShareAudioFileFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showShareAudioFileSuccessView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.share_success);
    }

    @Override
    public void showNoMoreFiles(boolean isLoadMore) {
        mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        if (!isLoadMore) {
            // An empty first page clears the list by refreshing with null and stops the spinner;
            // in either branch the footer ends as NoMore.
            mAdapter.refreshData(null);
            mRefreshLayout.setRefreshing(false);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        }
    }

}
