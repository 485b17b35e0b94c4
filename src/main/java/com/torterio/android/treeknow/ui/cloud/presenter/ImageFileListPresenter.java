package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.ImageFileListData;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.view.IImageFileListView;

import java.util.List;

/**
 * Loads, deletes and shares the image files of one folder, and forwards every data-layer result to
 * the view.
 */
public class ImageFileListPresenter implements BasePresenter, ImageFileListData.ImageFileCallback {

    private ImageFileListData mData;
    private IImageFileListView mView;
    private ActivityFragmentActive mActive;

    public ImageFileListPresenter(IImageFileListView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new ImageFileListData(this, mActive);
    }

    /**
     * 加载图片文件列表
     * @param imageFolderId
     * @param isAppend
     */
    public void getImageFiles(int imageFolderId, boolean isAppend) {
        // The current user's id is read on every call. A null user throws here.
        int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestImageFileList(imageFolderId, userId, isAppend);
    }

    /**
     * 删除图片
     * @param bid
     * @param file
     * @param imgIndex
     * @param position
     */
    public void deleteImage(String bid, ImageFile file, int imgIndex, int position) {
        // The folder's object id, file, image index and position are passed through. The success
        // callback returns a file and a position for the view to remove.
        mData.deleteImage(bid, file, imgIndex, position);
    }

    /**
     * Sends the image id, the target uid and the current user's id to the data layer. The result
     * comes back through onShareImageFileSuccess or onShareImageFileFailure.
     */
    public void shareImageFile(Integer imageId, int toUid) {
        int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestShareImageFile(imageId, toUid, userId);
    }

    /**
     * Both flags are forwarded unchanged, so the view can tell a failed list load from another
     * request, and a failed refresh from a failed load-more.
     */
    @Override
    public void onNetworkLosted(boolean isList, boolean isAppend) {
        mView.showNoNetworkViews(isList, isAppend);
    }

    @Override
    public void onRequestImageFileFailure(boolean isAppend, BusinessException exception) {
        mView.showFilesErrorView(isAppend, exception);
    }

    /**
     * An empty result is shown as "no more files". isAppend tells the view whether the list was
     * being reloaded or extended.
     */
    @Override
    public void onRequestNoImageFiles(boolean isAppend) {
        mView.showNoMoreFiles(isAppend);
    }

    /**
     * isLastPage arrives together with the page, so one call can deliver items and the end
     * marker.
     */
    @Override
    public void onRequestImageFileSuccess(List<ImageFile> files, boolean isLastPage,
                                        boolean isAppend) {
        mView.showFileListView(files, isLastPage, isAppend);
    }

    @Override
    public void onRequestDeleteImageFailure(BusinessException exception) {
        mView.showDeleteFileErrorView(exception);
    }

    @Override
    public void onRequestDeleteImageSuccess(ImageFile file, int position) {
        mView.showDeleteFileSuccessView(file, position);
    }

    @Override
    public void onShareImageFileSuccess() {
        mView.showShareImageFileSuccessView();
    }

    @Override
    public void onShareImageFileFailure(BusinessException exception) {
        mView.showShareImageFileFailureView(exception);
    }

}
