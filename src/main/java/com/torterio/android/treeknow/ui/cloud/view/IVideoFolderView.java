/*
 * Callbacks for a screen listing video folders: paged list results, empty and no-network states,
 * and the outcome of deleting or renaming one folder.
 */
package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;

import java.util.List;

public interface IVideoFolderView {
    void showNoMoreFiles(boolean isAppend);
    void showNoNetworkViews(boolean isList, boolean isAppend);
    /**
     * VideoFolderPresenter calls this with the position it receives in onDeleteFolderSuccess; the
     * failure method gets no position.
     */
    void showDeleteFolderSuccessView(int position);
    void showDeleteFolderFailureView(BusinessException exception);
    void showUpdateFolderNameSuccessView(int position, String name);
    void showUpdateFolderNameFailureView(BusinessException exception);
    void showVideoFilesErrorView(boolean isAppend,BusinessException exception);
    /**
     * isAppend receives the isAppend flag from onRequestFolderSuccess.
     */
    void updateVideoFileListView(List<VideoFolder> folders, boolean isLastPage,boolean isAppend);
}
