/*
 * Results of creating a folder: one success method for each folder kind, image, video and audio,
 * each given the created folder, plus shared failure and no-network methods.
 */
package com.torterio.android.treeknow.ui.cloud.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;

public interface IFileManagerView {
    void showNoNetworkViews();
    void showCreateFolderFailureViews(BusinessException exception);

    void showImageFolderCreatedViews(ImageFolder folder);
    void showVideoFolderCreatedViews(VideoFolder folder);
    void showAudioFolderCreatedViews(AudioFolder folder);
}
