/*
 * Connects an image upload screen to AddImageFileData. The presenter creates its data object with
 * itself as the callback, adds the current user's id to each upload request, and maps each
 * callback to a single view method.
 */
package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.AddImageFileData;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.view.IAddImageFileView;
import com.torterio.android.treeknow.ui.register.model.User;

import java.io.File;
import java.util.List;

public class AddImageFilePresenter implements BasePresenter, AddImageFileData.AddImageFileCallback {

    private AddImageFileData mData;
    private IAddImageFileView mView;
    private ActivityFragmentActive mActive;

    public AddImageFilePresenter(IAddImageFileView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        // Registering this as the callback routes every upload result back through the three
        // overrides below.
        mData = new AddImageFileData(this, mActive);
    }

    /**
     * 上传图片文件
     * @param token
     * @param imageFolderId
     * @param description
     * @param files
     */
    public void uploadImageFiles(String token, int imageFolderId,
                                 String description, List<File> files) {
        // getUser is dereferenced directly, so an upload requires a stored user.
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        // The list of File objects is passed on as given; an empty list is not rejected here.
        mData.requestUploadImageFiles(token, imageFolderId, user.getId(),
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
    public void onRequestSuccess(ImageFile imageFile) {
        mView.showUploadSuccessView(imageFile);
    }

}
