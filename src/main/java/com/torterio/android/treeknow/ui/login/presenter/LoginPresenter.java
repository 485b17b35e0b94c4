/*
 * Connects the login screen to LoginData. Requests for SMS codes, the three credential logins and
 * the recent-user avatar lookup go down to LoginData. LoginData is built in the constructor with
 * this presenter as its callback, so its results come back here and each is forwarded to one
 * ILoginView method.
 */
package com.torterio.android.treeknow.ui.login.presenter;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.prefs.model.RecentUser;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.login.data.LoginData;
import com.torterio.android.treeknow.ui.login.view.ILoginView;

public class LoginPresenter implements BasePresenter, LoginData.LoginCallback {
    private ActivityFragmentActive mActive;
    private LoginData mData;
    private ILoginView mView;

    public LoginPresenter(ILoginView view, ActivityFragmentActive active) {
        this.mView = view;
        this.mActive = active;
        this.mData = new LoginData(this, active);
    }

    public void getSMSCode(String phone) {
        this.mData.requestSMSCode(phone);
    }

    public void loginWithSmsCode(String phone, String smsCode) {
        this.mData.loginWithSmsCode(phone, smsCode);
    }

    public void loginWithEmail(String email, String pwd) {
        this.mData.loginWithEmail(email, pwd);
    }

    public void loginWithPhone(String phone, String pwd) {
        this.mData.loginWithPhone(phone, pwd);
    }

    public void loginWithQQ() {
    }

    public void loginWithWeixin() {
    }

    public void loginWithWeibo() {
    }

    /**
     * The avatar is not returned here; it is delivered later to onRecentUserReturned.
     */
    public void getRecentUserHead(String account) {
        this.mData.queryRecentUserHead(account);
    }

    @Override
    public void onSMSCodeRequestHandled(Integer codeId, BusinessException exception) {
        this.mView.showRequestSmsCodeResult(exception);
    }

    @Override
    public void onSMSCodeIncorrect(BusinessException exception) {
        this.mView.showSmsCodeVerifiedFailure(exception);
    }

    @Override
    public void onLoginFailure(BusinessException exception) {
        this.mView.showLoginFailure(exception);
    }

    @Override
    public void onLoginSuccess() {
        this.mView.showLoginSuccess();
    }

    @Override
    public void onRecentUserReturned(RecentUser recentUser) {
        this.mView.showRecentUserHeadView(recentUser);
    }
}
