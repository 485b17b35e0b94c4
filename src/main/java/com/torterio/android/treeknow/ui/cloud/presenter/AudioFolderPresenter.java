/*
 * Drives an audio folder list screen through AudioFolderData. It loads pages of the current user's
 * folders, deletes a folder and renames one, and relays each callback to one IAudioFolderView
 * method. isAppend goes down with each list load and returns in the matching callback, so the view
 * can tell a reload from a load-more. A position goes down with delete and rename requests and
 * comes back as an int on success, so the view can update the matching row. An empty page and a
 * failed page arrive on separate callbacks.
 */
package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.AudioFolderData;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.ui.cloud.view.IAudioFolderView;

import java.util.List;

public class AudioFolderPresenter implements BasePresenter, AudioFolderData.AudioFolderCallback {

    private IAudioFolderView mView;
    private AudioFolderData mData;
    private ActivityFragmentActive mActive;

    public AudioFolderPresenter(IAudioFolderView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        // Passing this makes the presenter the receiver of every AudioFolderData callback listed
        // below.
        mData = new AudioFolderData(this, mActive);
    }

    /**
     * 获取音频文件夹列表
     */
    public void getAudioFiles(boolean isAppend) {
        // Only the user id is sent with the request; getUser is dereferenced without a check, so a
        // stored user is required.
        UserManager userManager = UserManager.getInstance(mActive.getContext());
        int userId = userManager.getUser().getId();
        mData.requestAudioFiles(userId, isAppend);
    }

    /**
     * 删除音频文件夹
     * @param position
     * @param folder
     */
    public void deleteFolder(int position, AudioFolder folder) {
        // The whole folder object goes down, but only the position comes back in
        // onDeleteFolderSuccess.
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

    /**
     * isList marks whether the request that hit the lost network was a list load, and isAppend
     * marks whether it was a load-more.
     */
    @Override
    public void onNetworkLosted(boolean isList, boolean isAppend) {
        mView.showNoNetworkViews(isList, isAppend);
    }

    @Override
    public void onRequestFolderFailure(boolean isAppend,
            BusinessException exception) {
        // isAppend lets the view keep the rows it already shows when only a load-more failed.
        mView.showAudioFilesErrorView(isAppend, exception);
    }

    /**
     * An empty result is shown as "no more items" rather than as an error.
     */
    @Override
    public void onRequestNoFolders(boolean isAppend) {
        mView.showNoMoreFiles(isAppend);
    }

    /**
     * isLastPage arrives with the page, so one call both delivers the folders and tells the view
     * to stop loading more.
     */
    @Override
    public void onRequestFolderSuccess(List<AudioFolder> files, boolean isLastPage,
            boolean isAppend) {
        mView.updateAudioFileListView(files, isLastPage, isAppend);
    }

    @Override
    public void onDeleteFolderFailure(BusinessException exception) {
        mView.showDeleteFolderFailureView(exception);
    }

    @Override
    public void onDeleteFolderSuccess(int position) {
        // The view gets only the position, so it must remove the row at that index itself.
        mView.showDeleteFolderSuccessView(position);
    }

    @Override
    public void onUpdateFolderNameFailure(BusinessException exception) {
        mView.showUpdateFolderNameFailureView(exception);
    }

    @Override
    public void onUpdateFolderNameSuccess(int position, String newName) {
        // The new name comes back with the position, so the view can relabel the row without
        // reloading the list.
        mView.showUpdateFolderNameSuccessView(position, newName);
    }

}
