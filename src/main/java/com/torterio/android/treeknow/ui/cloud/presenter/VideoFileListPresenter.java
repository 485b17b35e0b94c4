package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.VideoFileListData;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.ui.cloud.view.IVideoFileListView;

import java.util.List;

/**
 * Loads, deletes and shares the video files of one folder, and forwards every data-layer result to
 * the view.
 */
public class VideoFileListPresenter implements BasePresenter,
        VideoFileListData.VideoFileCallback {

    private VideoFileListData mData;
    private IVideoFileListView mView;
    private ActivityFragmentActive mActive;

    public VideoFileListPresenter(IVideoFileListView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new VideoFileListData(this, mActive);
    }

    /**
     * 加载视频列表
     * @param videoFolderId
     * @param isAppend
     */
    public void getVideoFiles(int videoFolderId, boolean isAppend) {
        // The current user's id is read on every call. A null user throws here.
        int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestVideoFileList(videoFolderId, userId, isAppend);
    }

    /**
     * 删除视频文件
     * @param bid
     * @param file
     * @param videoIndex
     * @param position
     */
    public void deleteVideo(String bid, VideoFile file, int videoIndex, int position) {
        // The position is passed down, and the success callback returns a file and a position for
        // the view to remove.
        mData.deleteVideo(bid, file, videoIndex, position);
    }

    /**
     * Sends the id, the target uid and the current user's id to the data layer. The result comes
     * back through onShareVideoFileSuccess or onShareVideoFileFailure.
     */
    public void shareVideoFile(Integer videoId, int toUid) {
        int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestShareVideoFile(videoId, toUid, userId);
    }

    /**
     * Both flags are forwarded unchanged, so the view can tell a failed list load from another
     * request, and a failed refresh from a failed load-more.
     */
    @Override
    public void onNetworkLosted(boolean isList, boolean isAppend) {
        mView.showNoNetworkViews(isList, isAppend);
    }

    @Override
    public void onRequestVideoFileFailure(boolean isAppend, BusinessException exception) {
        mView.showFilesErrorView(isAppend, exception);
    }

    /**
     * An empty result is shown as "no more files". isAppend tells the view whether the list was
     * being reloaded or extended.
     */
    @Override
    public void onRequestNoVideoFiles(boolean isAppend) {
        mView.showNoMoreFiles(isAppend);
    }

    /**
     * isLastPage arrives together with the page, so one call can deliver items and the end
     * marker.
     */
    @Override
    public void onRequestVideoFileSuccess(List<VideoFile> files, boolean isLastPage,
                                        boolean isAppend) {
        mView.showFileListView(files, isLastPage, isAppend);
    }

    @Override
    public void onRequestDeleteVideoFailure(BusinessException exception) {
        mView.showDeleteFileErrorView(exception);
    }

    @Override
    public void onRequestDeleteVideoSuccess(VideoFile file, int position) {
        mView.showDeleteFileSuccessView(file, position);
    }

    @Override
    public void onShareVideoFileSuccess() {
        mView.showShareVideoFileSuccessView();
    }

    @Override
    public void onShareVideoFileFailure(BusinessException exception) {
        mView.showShareVideoFileFailureView(exception);
    }


}
