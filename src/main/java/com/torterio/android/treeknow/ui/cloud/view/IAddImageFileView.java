/*
 * Callbacks showing how an image upload ended: no network, the uploaded ImageFile, or a failure
 * with its exception.
 */
package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;

public interface IAddImageFileView {
    void showNetworkErrowView();
    void showUploadSuccessView(ImageFile file);
    void showUploadFailureView(BusinessException exception);
}
