/*
 * Callbacks for a screen listing image folders: paged list results, empty and no-network states,
 * and the outcome of deleting or renaming one folder.
 */
package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;

import java.util.List;

public interface IImageFolderView {
    void showNoMoreFiles(boolean isAppend);
    void showNoNetworkViews(boolean isList, boolean isAppend);
    void showDeleteFolderSuccessView(int position);
    void showDeleteFolderFailureView(BusinessException exception);
    /**
     * Rename success carries the row position and new name so one row can be updated; failures
     * carry only the exception.
     */
    void showUpdateFolderNameSuccessView(int position,String name);
    void showUpdateFolderNameFailureView(BusinessException exception);
    void showImageFilesErrorView(boolean isAppend, BusinessException exception);
    /**
     * isAppend repeats the flag given by the data layer for this result.
     */
    void updateImageFileListView(List<ImageFolder> folders, boolean isLastPage, boolean isAppend);
}
