/*
 * Forwards a new nickname from the edit screen to EditNicknameData and hands the single result
 * back to the view.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.mine.data.EditNicknameData;
import com.torterio.android.treeknow.ui.mine.view.IEditNicknameView;

/**
 * @ Description 更新昵称Acitivity的Presenter
 */
public class EditNicknamePresenter implements BasePresenter,
        EditNicknameData.EditNicknameDataCallback {
    private IEditNicknameView mView;
    private ActivityFragmentActive mActive;
    private EditNicknameData mData;

    public EditNicknamePresenter(IEditNicknameView view,
                                 ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        // EditNicknameData takes the active holder first and the callback second, the reverse of
        // CouponDetailData.
        mData = new EditNicknameData(mActive, this);
    }

    /**
     * 请求更新用户昵称
     */
    public void changeNickname(String nickname) {
        mData.requestChangeNickname(nickname);
    }

    @Override
    public void onNicknameChangedResultReturned(BusinessException e) {
        // Success and failure share this one callback; the exception is passed on as received, and
        // the view decides what to show from it.
        mView.showNicknameChangedResultViews(e);
    }
}
