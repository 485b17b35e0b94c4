/*
 * Shows a paged list of image files for one folder, whose ids and title come from the launching
 * intent, and passes user actions to ImageFileListPresenter, which answers through the
 * IImageFileListView callbacks below. The first load and pull-to-refresh call getImageFiles with
 * false, and the adapter's load-more footer calls it with true. The result callbacks use that same
 * flag to choose between replacing or appending data, and between stopping the spinner or marking
 * the footer. Delete and share block the screen with a non-cancelable loading dialog until the
 * presenter reports back. The activity stays registered with EventBus from initData to onDestroy,
 * so it can add new images and post removals.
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
import com.torterio.android.treeknow.ui.cloud.adapter.ImageFileAdapter;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.presenter.ImageFileListPresenter;
import com.torterio.android.treeknow.ui.cloud.view.IImageFileListView;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.view.activity.SelectFamilyMemberActivity;
import com.torterio.android.treeknow.ui.media.activity.ImagePreviewActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 图片列表界面
 */
public class ImageFileListActivity extends BaseActivity implements IImageFileListView {

    /**
     * Request code for the family member picker. onActivityResult matches it to finish a share
     * that began in the adapter's share callback.
     */
    private final int CODE_REQUEST_SELECT_MEMBER = 100;
    private CommonLoadingDialog mLoadingDialog;
    private View mUploadBtn;
    private String mTitle; //图片标题
    private String mBid; //资源id
    private int mFid;  //文件id

    private ImageFileListPresenter mPresenter;
    private RecyclerView mRecyclerView;
    private ImageFileAdapter mAdapter;
    /**
     * The image picked for sharing, kept while SelectFamilyMemberActivity is open and read in
     * onActivityResult. It is overwritten by each share click and never cleared.
     */
    private ImageFile mSharedFile;
    private SwipeRefreshLayout mRefreshLayout;
    private boolean mUploadBtnHiding; //上传按钮是否正在缩小

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_image_file_list);
        // initData has to run first because it sets the title, fid and presenter that initViews
        // uses, and initViews ends by starting the first load.
        initData();
        initViews();
    }

    private void initData() {
        mTitle = getIntent().getStringExtra("name");
        mBid = getIntent().getStringExtra("bid");
        // The value is -1 when the extra is absent, and it is passed to the presenter as it is.
        mFid = getIntent().getIntExtra("fid", -1);
        mPresenter = new ImageFileListPresenter(this, mActive);
        // Paired with unregister in onDestroy. While registered, onMessageEvent receives every
        // FolderChangedEvent that is posted.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.activity_image_file_list_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(mTitle);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mUploadBtn = findViewById(R.id.activity_image_file_list_upload);

        mRefreshLayout = findViewById(R.id.activity_image_file_list_refresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads from the start. showFileListView, showFilesErrorView, showNoMoreFiles or
                // the list branch of showNoNetworkViews turns the spinner off again.
                mPresenter.getImageFiles(mFid, false);
            }
        });

        mRecyclerView = findViewById(R.id.activity_image_file_list_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The threshold is one action bar height in pixels. If the list has scrolled at
                // least that far from its top, the upload button is grown in; otherwise it is
                // shrunk out. For example, with a 168 px bar, an offset of 200 shows the button
                // and an offset of 100 hides it.
                int height = getResources().getDimensionPixelSize(R.dimen.actionBarSize);
                if (recyclerView.computeVerticalScrollOffset() >= height) {
                    // onScrolled fires on every scroll step, so this returns early while the
                    // button is already shown and not shrinking, rather than restarting the grow
                    // animation.
                    if (mUploadBtn.getVisibility() == View.VISIBLE && !mUploadBtnHiding) {
                        return;
                    }
                    // Stops any scale still running before the new one starts, so two animations
                    // never overlap; visibility is set afterwards so the button ends up shown. A
                    // shrink cancelled here must not hide the button when it ends.
                    mUploadBtnHiding = false;
                    mUploadBtn.clearAnimation();
                    mUploadBtn.setVisibility(View.VISIBLE);
                    // Scales from zero to full size around the view's centre over 500 ms.
                    // fillAfter keeps the final scale in place after the animation ends.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    mUploadBtn.startAnimation(scaleAnimation);
                } else {
                    // If the button is not VISIBLE, there is nothing to shrink.
                    if (mUploadBtn.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    mUploadBtn.clearAnimation();
                    // The reverse of the grow: full size down to zero around the centre. fillAfter
                    // holds it at zero until the end listener sets GONE.
                    ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnimation.setAnimationListener(new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // GONE is set only when the shrink ends, so the button stays drawn
                            // while it shrinks; the visibility checks above rely on this. A
                            // shrink cancelled by a new grow leaves the button shown.
                            if (mUploadBtnHiding) {
                                mUploadBtn.setVisibility(View.GONE);
                                mUploadBtnHiding = false;
                            }
                        }
                    });
                    scaleAnimation.setDuration(500);
                    scaleAnimation.setFillAfter(true);
                    // Set before startAnimation so the end listener sees it. The grow branch
                    // resets it before clearing, so a cancelled shrink cannot hide the button.
                    mUploadBtnHiding = true;
                    mUploadBtn.startAnimation(scaleAnimation);
                }
            }
        });

        mAdapter = new ImageFileAdapter(this, mRecyclerView);
        mAdapter.setCallback(new ImageFileAdapter.ImageFileListCallback() {
            @Override
            public void onViewImage(int position, String[] urls) {
                Bundle bundle = new Bundle();
                bundle.putInt("position", position);
                bundle.putStringArray("images", urls);
                jumpToActivity(ImagePreviewActivity.class, bundle);
            }

            @Override
            public void onUploadImage() {
                // Takes the same path as the upload button. onUploadImageClick ignores its view
                // argument, so null is passed.
                onUploadImageClick(null);
            }

            @Override
            public void onDeleteImage(ImageFile imageFile, int groupPosition, int childPosition) {
                // The dialog stays up until showDeleteFileSuccessView or showDeleteFileErrorView
                // dismisses it. The non-list branch of showNoNetworkViews dismisses it too.
                mLoadingDialog.show();
                mPresenter.deleteImage(mBid, imageFile, groupPosition, childPosition);
            }

            @Override
            public void onShareImageClicked(ImageFile imageFile) {
                // Stored because the picker returns only the member. onActivityResult then pairs
                // this file's id with the member's uid.
                mSharedFile = imageFile;
                jumpToActivityForResult(SelectFamilyMemberActivity.class, CODE_REQUEST_SELECT_MEMBER);
            }
        });
        mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the next page with true, so the answer reaches the append or footer
                // branches of the callbacks.
                mPresenter.getImageFiles(mFid, true);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        mLoadingDialog = new CommonLoadingDialog(this);
        // Non-cancelable, so the user cannot dismiss it while a delete or share is pending. Only
        // the view callbacks close it.
        mLoadingDialog.setCancelable(false);
        // Issued last, so the adapter, refresh layout and dialog all exist before any result
        // arrives.
        mPresenter.getImageFiles(mFid, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns here without sharing, and mSharedFile keeps its value.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == CODE_REQUEST_SELECT_MEMBER) {
            // The chosen member comes back as a Serializable under "data". The dialog then waits
            // for showShareImageFileSuccessView or showShareImageFileFailureView.
            FamilyMember member = (FamilyMember) data.getSerializableExtra("data");
            mLoadingDialog.show();
            mPresenter.shareImageFile(mSharedFile.getId(), member.getUid());
        }
    }

    /**
     * MAIN delivery runs this on the UI thread, so the adapter can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FolderChangedEvent event) {
        // Only additions are handled. Other signals fall to default, including the
        // SINGAL_IMAGE_REMOVED events this activity posts itself.
        switch (event.getSingal()) {
            case FolderChangedEvent.SINGAL_IMAGE_ADDED:
                //新图片放到列表顶部
                mAdapter.headData(event.getImageFile());
                break;
            default:
                break;

        }
    }

    /**
     * The view's selected state records whether edit mode is on. Each click flips it, swaps the
     * label and tells the adapter. The view must be a TextView, or the cast fails.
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
     * Opens AddImageFileActivity for the same bid and fid. No activity result is read;
     * onMessageEvent puts added images at the top of the list.
     */
    public void onUploadImageClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("bid", mBid);
        bundle.putInt("fid", mFid);
        jumpToActivity(AddImageFileActivity.class, bundle);
        // Replaces the default transition for the activity started just before it.
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.alpha_out);
    }

    /**
     * 显示无网络
     */
    @Override
    public void showNoNetworkViews(boolean isListRequest, boolean isLoadMore) {
        // A toast always shows. With isListRequest set, isLoadMore decides between stopping the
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
     * 刷新图片列表出现错误
     * @param isLoadMore 是否是加载更多，false为下拉刷新
     * @param exception 具体错误
     */
    @Override
    public void showFilesErrorView(boolean isLoadMore, BusinessException exception) {
        // The exception is not shown. A fixed network error string is used instead.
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
     * 刷新图片列表成功
     * @param imageFiles 根据id获取到的图片数据列表
     * @param isNoMoreData 是否没有更多
     * @param isLoadMore 是否是加载更多
     */
    @Override
    public void showFileListView(List<ImageFile> imageFiles, boolean isNoMoreData, boolean isLoadMore) {
        // Load-more adds the page to the end of the list, and a refresh replaces the list and
        // stops the spinner. The footer then shows NoMore if the presenter reports the last page,
        // and Loading otherwise.
        if (isLoadMore) {
            mAdapter.appendData(imageFiles);
        } else {
            mAdapter.refreshData(imageFiles);
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            }
        }
        //设置加载完成
        mAdapter.setLoadStatus(isNoMoreData ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    /**
     * 删除图片失败
     * @param exception 具体错误
     */
    @Override
    public void showDeleteFileErrorView(BusinessException exception) {
        // Unlike list errors, this shows the exception's own message.
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, exception.getMessage());
    }

    /**
     * 删除图片成功
     * @param imageFile 需要删除的图片文件夹
     * @param childPosition 图片在文件夹里所处的位置
     */
    @Override
    public void showDeleteFileSuccessView(ImageFile imageFile, int childPosition) {
        mLoadingDialog.dismiss();
        // The removal is posted for any other FolderChangedEvent subscriber. After that, the
        // adapter is given the file's getImgs list and the removed child index.
        FolderChangedEvent event = new FolderChangedEvent(FolderChangedEvent.SINGAL_IMAGE_REMOVED);
        event.setImageFile(imageFile);
        EventBus.getDefault().post(event);
        //更新UI上的数据
        mAdapter.updateDataWithPosition(imageFile.getImgs(), childPosition);
    }

    /**
     * 已经加载了所有数据
     * @param isLoadMore 是否是加载更多
     */
    @Override
    public void showNoMoreFiles(boolean isLoadMore) {
        // When the first page is already empty on a refresh, the list is cleared with null and the
        // spinner stops. In both cases the footer ends at NoMore.
        mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        if (!isLoadMore) {
            mAdapter.refreshData(null);
            mRefreshLayout.setRefreshing(false);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        }
    }

    /**
     * 分享图片失败
     * @param exception 具体错误
     */
    @Override
    public void showShareImageFileFailureView(BusinessException exception) {
        // Ends the share begun in onActivityResult, dismissing its dialog before the toast shows
        // the exception's message.
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, exception.getMessage());
    }

    /**
     * 分享图片成功
     */
    @Override
    public void showShareImageFileSuccessView() {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.share_success);
    }
}
