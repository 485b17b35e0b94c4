/*
 * Resets the current user's password in three stages, each a view shown in turn. On creation it
 * requests an SMS code for the stored phone number. ResetPwdPresenter's callbacks swap stage 1 for
 * stage 2 once the code is sent, and stage 2 for stage 3 once the entered code checks out. The
 * finish item calls doAction, which uses step to choose between checking the code and submitting
 * the password. Every callback dismisses the shared loading dialog.
 */
package com.torterio.android.treeknow.ui.settings.view.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.settings.presenter.ResetPwdPresenter;
import com.torterio.android.treeknow.ui.settings.view.IResetPwdView;
import com.torterio.android.treeknow.utils.StringUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.AlertDialog;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

/**
 * @description 重置密码页面
 */
public class ResetPwdActivity extends BaseActivity implements IResetPwdView {

    private ResetPwdPresenter mPresenter;
    private CommonLoadingDialog mDialog;

    /**
     * Read once from the current user and used both to request and to check the SMS code, so those
     * calls always use the same number.
     */
    private String mPhoneNum;

    private View mStep1View, mStep2View, mStep3View;

    /**
     * Two values drive doAction: STEP_SMSCODE covers stages 1 and 2, and step becomes STEP_RESET
     * only in showSmsCodeCheckedOkViews; nothing sets it back.
     */
    private final int STEP_SMSCODE = 0;
    private final int STEP_RESET = 1;
    private int step = STEP_SMSCODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_reset_pwd);

        initData();
        initViews();
    }

    private void initData() {
        // initData must run before initViews, which displays mPhoneNum and immediately uses
        // mPresenter; it relies on UserManager already holding a user.
        mPhoneNum = UserManager.getInstance(this).getUser().getPhonenum();
        mPresenter = new ResetPwdPresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_reset_pwd_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.enter_smscode);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResetPwdActivity.this.finish();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_finish) {
                    doAction();
                }
                return false;
            }
        });

        mStep1View = findViewById(R.id.activity_reset_pwd_step1);
        mStep2View = findViewById(R.id.activity_reset_pwd_step2);
        mStep3View = findViewById(R.id.activity_reset_pwd_step3);

        ((TextView) findViewById(R.id.activity_reset_pwd_phone)).setText(mPhoneNum);
        TextView statusView = (TextView) findViewById(R.id.activity_reset_pwd_status);
        SpannableString statusText = new SpannableString(getString(R.string.sms_receive_tip));
        // The span covers the characters at indices 7, 8 and 9 of sms_receive_tip (end 10 is
        // exclusive). The indices are fixed, so they must match the string in every translation.
        // INCLUSIVE_INCLUSIVE only matters if text is later inserted at either edge.
        statusText.setSpan(new ForegroundColorSpan(Color.parseColor("#2FB15F")),
                7, 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        statusView.setText(statusText);

        // The dialog is created before the SMS request below because that request's callbacks
        // dismiss it.
        mDialog = new CommonLoadingDialog(this);
        // The first code request fires as soon as the screen opens; its result either moves the
        // screen to stage 2 or raises the retry dialog.
        mPresenter.getSmsCode(mPhoneNum);
    }

    private void doAction() {
        switch (step) {
            case STEP_SMSCODE:
                checkSmsCode();
                break;
            case STEP_RESET:
                resetUserPassword();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chang_pwd_menu, menu);
        return true;
    }

    /**
     * Only emptiness is checked locally; the presenter decides whether the code is valid, and a
     * failure is shown as err_smscode_invalid.
     */
    private void checkSmsCode() {
        String smscode = ((EditText) findViewById(R.id.activity_reset_pwd_smscode))
                .getText().toString().trim();
        if (TextUtils.isEmpty(smscode)) {
            ToastUtils.showToast(ResetPwdActivity.this, R.string.err_smscode_empty);
            return;
        }
        mDialog.show();
        mPresenter.checkSmsCode(mPhoneNum, smscode);
    }

    /**
     * Same trimmed checks in the same order as ChangePwdActivity.changePassword, minus the old
     * password; the reset is keyed by the user's objectId rather than the phone number.
     */
    private void resetUserPassword() {
        EditText newPwdView = (EditText) findViewById(R.id.activity_reset_pwd_new);
        EditText newAgainPwdView = (EditText) findViewById(R.id.activity_reset_pwd_new_again);

        String newPwd = newPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.showToast(ResetPwdActivity.this, R.string.err_pwd_empty);
            return;
        }
        if (!StringUtils.isPasswordValid(newPwd)) {
            ToastUtils.showToast(ResetPwdActivity.this, R.string.input_password_hint);
            return;
        }

        String newAgainPwd = newAgainPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(newAgainPwd)) {
            ToastUtils.showToast(ResetPwdActivity.this, R.string.err_pwd_again_empty);
            return;
        }

        if (!newPwd.equals(newAgainPwd)) {
            ToastUtils.showToast(ResetPwdActivity.this, R.string.err_pwd_different);
            return;
        }

        mDialog.show();
        mPresenter.resetPassword(UserManager.getInstance(this).getUser().getObjectId(), newPwd);
    }

    @Override
    public void showSmsCodeInputViews() {
        mDialog.dismiss();
        // Stage 1 is hidden and stage 2 shown; step stays STEP_SMSCODE, so the next finish tap
        // checks the code.
        mStep1View.setVisibility(View.GONE);
        mStep2View.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRequestSmsCodeFailureViews(BusinessException e) {
        mDialog.dismiss();
        // A two-button dialog handles the failure: the positive button leaves the screen, and the
        // negative one requests a new code for the same number; e is not shown.
        AlertDialog.build(this)
                .setMessage(R.string.err_get_smscode_failure)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ResetPwdActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.resend_smscode, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPresenter.getSmsCode(mPhoneNum);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showSmsCodeCheckedOkViews() {
        mDialog.dismiss();
        mStep2View.setVisibility(View.GONE);
        mStep3View.setVisibility(View.VISIBLE);
        // Changing step here, and only here, makes the next finish tap submit the password instead
        // of rechecking the code.
        step = STEP_RESET;
    }

    @Override
    public void showSmsCodeCheckedFailureViews(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.err_smscode_invalid);
    }

    @Override
    public void showResetPwdSuccessViews() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.change_pwd_success);
        finish();
    }

    @Override
    public void showResetPwdFailureViews(BusinessException e) {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.err_change_pwd_failure);
    }
}
