package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.AudioFileListData;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.view.IAudioFileListView;

import java.util.List;

/**
 * Loads, deletes and shares the audio files of one folder, and forwards every data-layer result to
 * the view.
 */
public class AudioFileListPresenter implements BasePresenter,
        AudioFileListData.AudioFileCallback {

    private AudioFileListData mData;
    private IAudioFileListView mView;
    private ActivityFragmentActive mActive;

    public AudioFileListPresenter(IAudioFileListView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new AudioFileListData(this, mActive);
    }

    /**
     * 加载音频列表
     * @param audioFolderId
     * @param isAppend
     */
    public void getAudioFiles(int audioFolderId, boolean isAppend) {
        // The current user's id is read on every call, so it follows sign-in changes. A null user
        // throws here.
        int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestAudioFileList(audioFolderId, userId, isAppend);
    }

    /**
     * 删除音频文件
     * @param bid
     * @param file
     * @param audioIndex
     * @param position
     */
    public void deleteAudio(String bid, AudioFile file, int audioIndex, int position) {
        // The position is passed down so that the success callback can hand a position back to the
        // view for the row to remove.
        mData.deleteAudio(bid, file, audioIndex, position);
    }

    /**
     * Sends the audio id, the target uid and the current user's id to the data layer. The result
     * comes back through onShareAudioFileSuccess or onShareAudioFileFailure.
     */
    public void shareAudioFile(int audioId, int toUid) {
        int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestShareAudioFile(audioId, toUid, userId);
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
    public void onRequestAudioFileFailure(boolean isAppend, BusinessException exception) {
        mView.showFilesErrorView(isAppend, exception);
    }

    /**
     * An empty result is shown as "no more files". isAppend tells the view whether the list was
     * being reloaded or extended.
     */
    @Override
    public void onRequestNoAudioFiles(boolean isAppend) {
        mView.showNoMoreFiles(isAppend);
    }

    /**
     * isLastPage arrives together with the page, so one call can deliver items and the end
     * marker.
     */
    @Override
    public void onRequestAudioFileSuccess(List<AudioFile> files, boolean isLastPage,
                                        boolean isAppend) {
        mView.showFileListView(files, isLastPage, isAppend);
    }

    @Override
    public void onRequestDeleteAudioFailure(BusinessException exception) {
        mView.showDeleteFileErrorView(exception);
    }

    @Override
    public void onRequestDeleteAudioSuccess(AudioFile file, int position) {
        mView.showDeleteFileSuccessView(file, position);
    }

    @Override
    public void onShareAudioFileSuccess() {
        mView.showShareAudioFileSuccessView();
    }

    @Override
    public void onShareAudioFileFailure(BusinessException exception) {
        mView.showShareAudioFileFailureView(exception);
    }


}
