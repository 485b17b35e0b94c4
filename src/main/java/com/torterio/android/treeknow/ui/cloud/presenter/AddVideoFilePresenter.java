/*
 * Connects a video upload screen to AddVideoFileData. The presenter adds the current user's id to
 * each upload request and relays each callback to one view method. The files argument is a map of
 * strings, whereas the audio and image presenters take a list of File.
 */
package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.AddVideoFileData;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.ui.cloud.view.IAddVideoFileView;
import com.torterio.android.treeknow.ui.register.model.User;

import java.util.Map;

public class AddVideoFilePresenter implements BasePresenter, AddVideoFileData.AddVideoFileCallback {

    private AddVideoFileData mData;
    private IAddVideoFileView mView;
    private ActivityFragmentActive mActive;

    public AddVideoFilePresenter(IAddVideoFileView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        // This presenter is the callback, so network loss, failure and success all return through
        // the overrides below.
        mData = new AddVideoFileData(this, mActive);
    }

    /**
     * 上传视频文件
     * @param token        Token
     * @param folderId 标签ID
     * @param description 描述
     * @param files      文件列表
     */
    public void uploadVideoFiles(String token, int folderId,
                                 String description, Map<String, String> files) {
        // The user's id is read without a null check, so a stored user is required before calling
        // this method.
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        // folderId, description and the files map pass through unchanged; only the user id is
        // added.
        mData.requestUploadVideoFiles(token, folderId, user.getId(),
                description, files);
    }

    @Override
    public void onNetworkLosted() {
        mView.showNetworkErrorView();
    }

    @Override
    public void onRequestFailure(BusinessException exception) {
        mView.showUploadFailureView(exception);
    }

    @Override
    public void onRequestSuccess(VideoFile videoFile) {
        mView.showUploadSuccessView(videoFile);
    }

}
