/*
 * Lets a logged-in user change their password by entering the old one and the new one twice. The
 * toolbar's finish menu item triggers local checks. Only if every check passes is a loading dialog
 * shown and ChangePwdPresenter asked to make the change; its success or failure callback dismisses
 * the dialog. Success clears all three fields, and failure toasts the exception's message. A
 * forgotten-password link leads to ResetPwdActivity.
 */
package com.torterio.android.treeknow.ui.settings.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.settings.presenter.ChangePwdPresenter;
import com.torterio.android.treeknow.ui.settings.view.IChangePwdView;
import com.torterio.android.treeknow.utils.StringUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

/**
 * @description 修改密码页面
 */
public class ChangePwdActivity extends BaseActivity implements IChangePwdView {

    private ChangePwdPresenter mPresenter;
    private CommonLoadingDialog mDialog;

    private EditText mOldPwdView, mNewPwdView, mNewAgainPwdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_change_pwd);

        initData();
        initViews();
    }

    private void initData() {
        mPresenter = new ChangePwdPresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_change_pwd_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.change_password);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePwdActivity.this.finish();
            }
        });

        // Only the finish item, inflated from chang_pwd_menu, starts a change; any other item is
        // ignored.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_finish) {
                    changePassword();
                }
                return false;
            }
        });

        mOldPwdView = (EditText) findViewById(R.id.activity_change_pwd_old);
        mNewPwdView = (EditText) findViewById(R.id.activity_change_pwd_new);
        mNewAgainPwdView = (EditText) findViewById(R.id.activity_change_pwd_new_again);

        mDialog = new CommonLoadingDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chang_pwd_menu, menu);
        return true;
    }

    /**
     * Checks run in a fixed order, and the first failure toasts its message and returns: old
     * password empty, new empty, new rejected by StringUtils.isPasswordValid, confirmation empty,
     * confirmation different. All inputs are trimmed first, so a new value of " abc " and a
     * confirmation of "abc" count as equal.
     */
    private void changePassword() {
        mOldPwdView = (EditText) findViewById(R.id.activity_change_pwd_old);
        mNewPwdView = (EditText) findViewById(R.id.activity_change_pwd_new);
        mNewAgainPwdView = (EditText) findViewById(R.id.activity_change_pwd_new_again);
        String oldPwd = mOldPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.showToast(ChangePwdActivity.this, R.string.err_old_pwd_empty);
            return;
        }

        String newPwd = mNewPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showToast(ChangePwdActivity.this, R.string.err_pwd_empty);
            return;
        }
        if (!StringUtils.isPasswordValid(newPwd)) {
            ToastUtils.showToast(ChangePwdActivity.this, R.string.input_password_hint);
            return;
        }

        String newAgainPwd = mNewAgainPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(newAgainPwd)) {
            ToastUtils.showToast(ChangePwdActivity.this, R.string.err_pwd_again_empty);
            return;
        }

        if (!newPwd.equals(newAgainPwd)) {
            ToastUtils.showToast(ChangePwdActivity.this, R.string.err_pwd_different);
            return;
        }

        // The dialog is shown only once validation has passed; showChangePwdSuccessViews or
        // showChangePwdFailureViews dismisses it.
        mDialog.show();
        mPresenter.changeUserPassword(oldPwd, newPwd);
    }

    /**
     * Public View-parameter handler for the forgotten-password link; ResetPwdActivity resets via
     * an SMS code instead of the old password.
     */
    public void onForgetPwdClicked(View view) {
        jumpToActivity(ResetPwdActivity.class);
    }

    @Override
    public void showChangePwdSuccessViews() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.change_pwd_success);
        // With the fields cleared, another tap on finish stops at the empty-old-password check
        // instead of resending.
        mOldPwdView.setText("");
        mNewPwdView.setText("");
        mNewAgainPwdView.setText("");
    }

    @Override
    public void showChangePwdFailureViews(BusinessException e) {
        mDialog.dismiss();
        // The toast text comes straight from the BusinessException, unlike ResetPwdActivity, which
        // uses fixed strings.
        ToastUtils.showToast(this, e.getMessage());
    }
}
