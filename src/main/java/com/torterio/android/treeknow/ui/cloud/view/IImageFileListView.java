package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;

import java.util.List;

/**
 * isList and isAppend repeat the flags of the request being answered, so the view can tell a
 * reload from a later page.
 */
public interface IImageFileListView {
    void showNoNetworkViews(boolean isList, boolean isAppend);
    void showNoMoreFiles(boolean isAppend);
    void showFilesErrorView(boolean isAppend, BusinessException exception);
    void showFileListView(List<ImageFile> files, boolean isLastPage, boolean isAppend);
    void showShareImageFileSuccessView();
    /**
     * The deleted file comes back together with its list position.
     */
    void showDeleteFileSuccessView(ImageFile file, int position);
    void showShareImageFileFailureView(BusinessException exception);
    void showDeleteFileErrorView(BusinessException exception);
}
