/*
 * Creates video, audio and image folders for the current user through FileManagerData and reports
 * each result to IFileManagerView. Each create method reads the stored user's id and then asks the
 * data layer to make one folder with the given name. Success comes back on a separate callback for
 * each type, carrying the created folder. Failure and network loss each share one callback across
 * all three types, so those callbacks alone do not tell which kind of folder was being created.
 */
package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.FileManagerData;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.ui.cloud.view.IFileManagerView;
import com.torterio.android.treeknow.ui.register.model.User;

public class FileManagerPresenter implements BasePresenter, FileManagerData.FileManagerCallback {

    private IFileManagerView mFileManagerView;
    private ActivityFragmentActive mActive;
    private FileManagerData mFileManagerData;

    public FileManagerPresenter(IFileManagerView view, ActivityFragmentActive fragmentActive) {
        this.mFileManagerView = view;
        this.mActive = fragmentActive;
        // Here the active object comes first and the callback second, the reverse of the data
        // constructors in the other presenters.
        mFileManagerData = new FileManagerData(mActive, this);
    }

    /**
     * 创建视频标签
     * @param videoFolderName
     */
    public void createVideoFolder(String videoFolderName) {
        // The name goes through unchanged, with no check here for an empty or repeated name; the
        // user id is read without a null check.
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        mFileManagerData.requestCreateVideoFolder(user.getId(), videoFolderName);
    }

    /**
     * 创建音频标签
     * @param audioFolderName
     */
    public void createAudioFolder(String audioFolderName) {
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        // Follows the same path as createVideoFolder, with the audio request method in place of
        // the video one.
        mFileManagerData.requestCreateAudioFolder(user.getId(), audioFolderName);
    }

    /**
     * 创建图片标签
     * @param imageFolderName
     */
    public void createImageFolder(String imageFolderName) {
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        // Follows the same path as createVideoFolder, with the image request method in place of
        // the video one.
        mFileManagerData.requestCreateImageFolder(user.getId(), imageFolderName);
    }

    @Override
    public void onNetworkLosted() {
        // This callback takes no arguments, so the view receives no detail about which request
        // failed.
        mFileManagerView.showNoNetworkViews();
    }

    @Override
    public void onCreateFolderFailure(BusinessException exception) {
        // All three create requests share this callback.
        mFileManagerView.showCreateFolderFailureViews(exception);
    }

    @Override
    public void onCreateVideoFolderSuccess(VideoFolder videoFolder) {
        // The created folder object is handed to the view as received, so the view can add it
        // without reloading.
        mFileManagerView.showVideoFolderCreatedViews(videoFolder);
    }

    @Override
    public void onCreateAudioFolderSuccess(AudioFolder audioFolder) {
        mFileManagerView.showAudioFolderCreatedViews(audioFolder);
    }

    @Override
    public void onCreateImageFolderSuccess(ImageFolder imageFolder) {
        mFileManagerView.showImageFolderCreatedViews(imageFolder);
    }

}
