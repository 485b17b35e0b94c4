/*
 * Drives the profile editor. A sex change goes to EditProfileData with the stored user's object
 * id, and a head image upload goes there with the file. Each result is routed to its own view
 * method.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.mine.data.EditProfileData;
import com.torterio.android.treeknow.ui.mine.view.IEditProfileView;

import java.io.File;

/**
 * @ Description 更新个人资料Acitivity的Presenter
 */
public class EditProfilePresenter implements BasePresenter,
        EditProfileData.EditProfileCallback {
    private IEditProfileView mView;
    private ActivityFragmentActive mActive;
    private EditProfileData mData;

    public EditProfilePresenter(IEditProfileView view,
                                ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new EditProfileData(mActive, this);
    }

    /**
     * 请求更新用户信息
     */
    public void updateUserInfo(int sex) {
        // Uses the Bmob objectId of the stored user, not the numeric id the list presenters use,
        // so UserManager must hold a user first.
        mData.requestChangeUserSex(
                UserManager.getInstance(mActive.getContext()).getUser().getObjectId(),
                sex);
    }

    /**
     * 请求上传图片
     */
    public void uploadUserHead(File file) {
        mData.requestUploadFile(file);
    }

    @Override
    public void onSexChangedResultReturned(BusinessException e) {
        mView.showSexChangedResultViews(e);
    }

    @Override
    public void onUploadHeadFailure(BusinessException e) {
        mView.showUploadHeadFailureView(e);
    }

    @Override
    public void onUploadHeadSuccess(String headUrl) {
        // On success the view receives the URL of the uploaded head image to display.
        mView.updateUploadHeadSuccessView(headUrl);
    }
}
