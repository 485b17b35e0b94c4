/*
 * Passes a video-folder screen's requests to list, delete and rename folders on to a
 * VideoFolderData object, and relays each result that object reports to the matching
 * IVideoFolderView method. Calls go one way into mData, and replies come back through the
 * VideoFolderCallback overrides. Those overrides forward their arguments unchanged, so flags such
 * as isAppend and values such as position reach the view exactly as the data layer reports them.
 */
package com.torterio.android.treeknow.ui.cloud.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.cloud.data.VideoFolderData;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.ui.cloud.view.IVideoFolderView;

import java.util.List;

public class VideoFolderPresenter implements BasePresenter, VideoFolderData.VideoFolderCallback{

    private IVideoFolderView mView;
    private ActivityFragmentActive mActive;
    private VideoFolderData mData;

    public VideoFolderPresenter(IVideoFolderView view, ActivityFragmentActive active){
        mView = view;
        mActive = active;
        // The presenter registers itself as the callback here, so every later reply from mData
        // lands in the override methods below.
        mData = new VideoFolderData(this, mActive);
    }

    public void getVideoFiles(boolean isAppend){
        // The user id is looked up on each call rather than stored, and the call chain assumes
        // getUser returns a user; isAppend is passed on untouched.
        int userId = UserManager.getInstance(mActive.getContext()).getUser().getId();
        mData.requestVideoFiles(userId, isAppend);
    }

    public void deleteFolder(int position, VideoFolder file){
        // position is not used here; it is handed to the data layer, which reports a position back
        // through onDeleteFolderSuccess so the view can drop that row.
        mData.requestDeleteFolder(position, file);
    }

    public void updateFolderName(int position, final String objectId, final String folderName){
        mData.requestUpdateFolderName(position, objectId, folderName);
    }

    @Override
    public void onNetworkLosted(boolean isList, boolean isAppend) {
        mView.showNoNetworkViews(isList, isAppend);
    }

    @Override
    public void onRequestFolderFailure(boolean isAppend,BusinessException exception) {
        mView.showVideoFilesErrorView(isAppend, exception);
    }

    @Override
    public void onRequestNoFolders(boolean isAppend) {
        mView.showNoMoreFiles(isAppend);
    }

    @Override
    public void onRequestFolderSuccess(List<VideoFolder> folders, boolean isLastPage, boolean isAppend) {
        mView.updateVideoFileListView(folders, isLastPage, isAppend);
    }

    @Override
    public void onDeleteFolderFailure(BusinessException exception) {
        mView.showDeleteFolderFailureView(exception);
    }

    @Override
    public void onDeleteFolderSuccess(int position) {
        mView.showDeleteFolderSuccessView(position);
    }

    @Override
    public void onUpdateFolderNameFailure(BusinessException exception) {
        mView.showUpdateFolderNameFailureView(exception);
    }

    @Override
    public void onUpdateFolderNameSuccess(int position,String folderName) {
        mView.showUpdateFolderNameSuccessView(position, folderName);
    }
}
