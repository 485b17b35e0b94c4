/*
 * Refreshes the personal center: it asks MineData for the current record of the stored user and
 * passes the returned User to the view to redraw.
 */
package com.torterio.android.treeknow.ui.mine.presenter;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.mine.data.MineData;
import com.torterio.android.treeknow.ui.mine.view.IMineView;
import com.torterio.android.treeknow.ui.register.model.User;

/**
 * @ Description 个人中心页面的Presenter
 */
public class MinePresenter implements BasePresenter,
        MineData.MineDataCallback {
    private IMineView mView;
    private ActivityFragmentActive mActive;
    private MineData mData;

    public MinePresenter(IMineView view,
                         ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        mData = new MineData(mActive, this);
    }

    /**
     * 获取最新用户信息
     */
    public void getLastestUserInfo() {
        // Keyed by the stored user's Bmob objectId, so UserManager must hold a user first.
        mData.requestUserInfo(
                UserManager.getInstance(mActive.getContext()).getUser().getObjectId());
    }

    @Override
    public void onUserInfoReturned(User user) {
        // Only a returned user reaches the view; this presenter has no failure callback.
        mView.updateUserInfoViews(user);
    }
}
