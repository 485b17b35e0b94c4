/*
 * Drives an image folder list screen through ImageFolderData. It loads pages of the current user's
 * folders, deletes and renames folders, and forwards each callback to one IImageFolderView method.
 * isAppend travels with list loads and returns in their callbacks, which separates a reload from a
 * load-more. A position goes down with delete and rename requests and returns on success, so the
 * view can change the right row. An empty page and a failed page have separate callbacks.
 */
package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.ImageFolderData;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.ui.cloud.view.IImageFolderView;

import java.util.List;

public class ImageFolderPresenter implements BasePresenter, ImageFolderData.ImageFolderCallback {

    private IImageFolderView mView;
    private ImageFolderData mData;
    private ActivityFragmentActive mActive;

    public ImageFolderPresenter(IImageFolderView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        // With this as the callback, every ImageFolderData result returns through the overrides
        // below.
        mData = new ImageFolderData(this, mActive);
    }

    /**
     * 获取图片文件夹列表
     */
    public void getImageFiles(boolean isAppend) {
        // getUser is dereferenced without a check, so listing requires a stored user; only its id
        // is sent.
        UserManager userManager = UserManager.getInstance(mActive.getContext());
        int userId = userManager.getUser().getId();
        mData.requestImageFiles(userId, isAppend);
    }

    /**
     * 删除图片文件夹
     * @param position
     * @param folder
     */
    public void deleteFolder(int position, ImageFolder folder) {
        // The full folder object goes down, but onDeleteFolderSuccess returns only the position.
        mData.requestDeleteFolder(position, folder);
    }

    /**
     * 更新文件夹名字
     * @param position
     * @param objectId
     * @param folderName
     */
    public void updateFolderName(int position, String objectId, String folderName) {
        // The position goes down with the object id and the new name, and comes back in
        // onUpdateFolderNameSuccess together with that name.
        mData.requestUpdateFolderName(position, objectId, folderName);
    }

    @Override
    public void onNetworkLosted(boolean isList, boolean isAppend) {
        // isList tells the view whether a list load was lost, and isAppend tells it whether that
        // load was a load-more.
        mView.showNoNetworkViews(isList, isAppend);
    }

    @Override
    public void onRequestFolderFailure(boolean isAppend,
            BusinessException exception) {
        // When isAppend is true, the view can keep the rows it already has and report only that
        // the load-more failed.
        mView.showImageFilesErrorView(isAppend, exception);
    }

    @Override
    public void onRequestNoFolders(boolean isAppend) {
        // An empty result means "no more items" here, not an error.
        mView.showNoMoreFiles(isAppend);
    }

    @Override
    public void onRequestFolderSuccess(List<ImageFolder> files, boolean isLastPage,
            boolean isAppend) {
        // Delivering isLastPage with the page lets the view show these folders and stop paging in
        // one step.
        mView.updateImageFileListView(files, isLastPage, isAppend);
    }

    @Override
    public void onDeleteFolderFailure(BusinessException exception) {
        mView.showDeleteFolderFailureView(exception);
    }

    @Override
    public void onDeleteFolderSuccess(int position) {
        // Only the position comes back, so the view must drop the row at that index itself.
        mView.showDeleteFolderSuccessView(position);
    }

    @Override
    public void onUpdateFolderNameFailure(BusinessException exception) {
        mView.showUpdateFolderNameFailureView(exception);
    }

    @Override
    public void onUpdateFolderNameSuccess(int position, String newName) {
        // The position and the new name come back together, so the row can be relabelled without a
        // reload.
        mView.showUpdateFolderNameSuccessView(position, newName);
    }

}
