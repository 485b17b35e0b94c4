/*
 * Callbacks showing how a video upload ended: no network, the uploaded VideoFile, or a failure
 * with its exception.
 */
package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;

public interface IAddVideoFileView {
    void showNetworkErrorView();
    void showUploadSuccessView(VideoFile file);
    void showUploadFailureView(BusinessException exception);
}
