/*
 * Profile edit results: a sex change reports through one method, and a head upload has separate
 * failure and success calls, success carrying the image URL.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.exception.BusinessException;

/**
 * EditProfileActivity's View
 */

public interface IEditProfileView {

    void showSexChangedResultViews(BusinessException exception);

    void showUploadHeadFailureView(BusinessException exception);

    void updateUploadHeadSuccessView(String url);

}
