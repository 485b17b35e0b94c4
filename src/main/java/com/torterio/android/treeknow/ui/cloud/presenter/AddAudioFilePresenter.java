/*
 * Connects an audio upload screen to AddAudioFileData. The presenter builds its data object with
 * itself as the callback, forwards each upload request with the current user's id added, and turns
 * each of the three callbacks into exactly one view call.
 */
package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.AddAudioFileData;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.view.IAddAudioFileView;
import com.torterio.android.treeknow.ui.register.model.User;

import java.io.File;
import java.util.List;

public class AddAudioFilePresenter implements BasePresenter,
        AddAudioFileData.AddAudioFileCallback {

    private AddAudioFileData mData;
    private IAddAudioFileView mView;
    private ActivityFragmentActive mActive;

    public AddAudioFilePresenter(IAddAudioFileView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        // Passing this makes the presenter the receiver of the network, failure and success
        // callbacks below.
        mData = new AddAudioFileData(this, mActive);
    }

    /**
     * 上传音频文件
     *
     * @param token        Token
     * @param videoFolderId 文件夹ID
     * @param description  标签描述
     * @param files        上传的文件列表
     */
    public void uploadAudioFiles(String token, int videoFolderId,
                                 String description, List<File> files) {
        // The stored user's id is read without a null check, so a signed-in user must exist before
        // an upload starts.
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        // videoFolderId fills the folder argument, and token, description and the file list go
        // through unchanged.
        mData.requestUploadAudioFiles(token, videoFolderId, user.getId(),
                description, files);
    }

    @Override
    public void onNetworkLosted() {
        mView.showNetworkErrowView();
    }

    @Override
    public void onRequestFailure(BusinessException exception) {
        mView.showUploadFailureView(exception);
    }

    @Override
    public void onRequestSuccess(AudioFile audioFile) {
        mView.showUploadSuccessView(audioFile);
    }

}
