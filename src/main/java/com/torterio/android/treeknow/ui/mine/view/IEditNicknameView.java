/*
 * One result callback for a nickname change; EditNicknameActivity reads a null exception as
 * success.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.exception.BusinessException;

/**
 * EditNicknameActivity's view.
 */

public interface IEditNicknameView {

    void showNicknameChangedResultViews(BusinessException exception);

}
