package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;

import java.util.List;

/**
 * isList and isAppend repeat the flags of the request being answered, so the view can tell a
 * reload from a later page.
 */
public interface IAudioFileListView {
    void showNoNetworkViews(boolean isList, boolean isAppend);
    void showNoMoreFiles(boolean isAppend);
    void showFilesErrorView(boolean isAppend, BusinessException exception);
    void showFileListView(List<AudioFile> files, boolean isLastPage, boolean isAppend);
    void showShareAudioFileSuccessView();
    /**
     * The deleted file comes back together with its list position.
     */
    void showDeleteFileSuccessView(AudioFile audioFile, int position);
    void showShareAudioFileFailureView(BusinessException exception);
    void showDeleteFileErrorView(BusinessException exception);
}
