package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;

import java.util.List;

/**
 * isList and isAppend repeat the flags of the request being answered, so the view can tell a
 * reload from a later page.
 */
public interface IVideoFileListView {
    void showNoNetworkViews(boolean isList, boolean isAppend);
    void showNoMoreFiles(boolean isAppend);
    void showFilesErrorView(boolean isAppend,BusinessException exception);
    void showFileListView(List<VideoFile> files, boolean isLastPage, boolean isAppend);
    void showShareVideoFileSuccessView();
    /**
     * The deleted file comes back together with its list position.
     */
    void showDeleteFileSuccessView(VideoFile file, int position);
    void showShareVideoFileFailureView(BusinessException exception);
    void showDeleteFileErrorView(BusinessException exception);
}
