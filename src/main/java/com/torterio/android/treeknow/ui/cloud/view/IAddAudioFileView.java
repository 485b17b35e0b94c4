/*
 * Callbacks showing how an audio upload ended: no network, the uploaded AudioFile, or a failure
 * with its exception.
 */
package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;

public interface IAddAudioFileView {
    void showNetworkErrowView();
    void showUploadSuccessView(AudioFile file);
    void showUploadFailureView(BusinessException exception);
}
