package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;

import java.util.List;

/**
 * isRefresh and isLoadMore repeat the flags of the request being answered, so the view can tell a
 * reload from a later page.
 */
public interface IAudioFileListView {
    void showNoNetworkViews(boolean isRefresh, boolean isLoadMore);
    void showNoMoreFiles(boolean isRefresh);
    void showFilesErrorView(boolean isRefresh, BusinessException exception);
    void showFileListView(List<AudioFile> files, boolean isRefresh, boolean isErrorEmpty);
    void showShareAudioFileSuccessView();
    /**
     * The deleted file comes back together with its list position.
     */
    void showDeleteFileSuccessView(AudioFile audioFile, int position);
    void showShareAudioFileFailureView(BusinessException exception);
    void showDeleteFileErrorView(BusinessException exception);
}
