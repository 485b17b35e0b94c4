/*
 * Forwards a new signature from the edit screen to EditSignData and returns the result to the
 * view.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.mine.data.EditSignData;
import com.torterio.android.treeknow.ui.mine.view.IEditSignView;

/**
 * @ Description 更新签名Acitivity的Presenter
 */
public class EditSignPresenter implements BasePresenter,
        EditSignData.EditSignDataCallback {
    private IEditSignView mView;
    private ActivityFragmentActive mActive;
    private EditSignData mData;

    public EditSignPresenter(IEditSignView view,
                             ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new EditSignData(mActive, this);
    }

    /**
     * 请求更新用户签名
     */
    public void changeNickname(String sign) {
        // changeNickname here sends the sign text to requestChangeSign; the nickname is not
        // touched.
        mData.requestChangeSign(sign);
    }

    @Override
    public void onSignChangedResultReturned(BusinessException e) {
        // Success and failure arrive in this one callback, with the exception passed on unchanged.
        mView.showSignChangedResultViews(e);
    }
}
