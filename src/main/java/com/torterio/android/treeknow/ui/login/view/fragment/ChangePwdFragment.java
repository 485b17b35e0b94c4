/*
 * Collects a new password twice, checks it locally and hands it with the user id to
 * ChangePwdPresenter, then reports the outcome through the IChangePwdView callbacks. The user id
 * is read from the fragment arguments under "id". A loading dialog covers the wait between the
 * request and either result callback. On success the host's ForgetPwdCallback is told the reset is
 * done, so setCallack must have been called before a request can succeed.
 */
package com.torterio.android.treeknow.ui.login.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.login.presenter.ChangePwdPresenter;
import com.torterio.android.treeknow.ui.login.view.IChangePwdView;
import com.torterio.android.treeknow.ui.login.view.activity.ForgetPwdActivity;
import com.torterio.android.treeknow.utils.StringUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

/**
 * 修改密码界面
 */
public class ChangePwdFragment extends BaseFragment implements IChangePwdView, View.OnClickListener {
    private ChangePwdPresenter mPresenter;
    private ForgetPwdActivity.ForgetPwdCallback mCallback;
    private CommonLoadingDialog mDialog;

    private EditText mPwdView;
    private EditText mPwdAgainView;
    private String mUid;

    private View mContentView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The view is inflated once and kept, so initData and initViews run only on the first
        // creation; later calls reuse the same fields, dialog and listeners.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_change_pwd, parent, false);
            initData();
            initViews();
        }
        // A cached view may still be attached to its previous container, and Android throws when a
        // view that already has a parent is added again, so it is detached before being returned.
        ViewGroup mParentView = (ViewGroup) mContentView.getParent();
        if (mParentView != null) {
            mParentView.removeView(mContentView);
        }
        return mContentView;
    }

    @Override
    protected void lazyLoad() {

    }

    private void initData() {
        // Requires arguments holding an "id" string; the value is passed unchanged to the
        // presenter as the user id.
        mUid = getArguments().getString("id");
        mPresenter = new ChangePwdPresenter(this, mActive);
    }

    private void initViews() {
        mPwdView = (EditText) mContentView.findViewById(R.id.fragment_change_pwd_phone);
        mPwdAgainView = (EditText) mContentView.findViewById(R.id.fragment_change_pwd_phone_again);
        Button mSubmitBtn = (Button) mContentView.findViewById(R.id.fragment_change_pwd_submit);
        mSubmitBtn.setOnClickListener(this);

        mDialog = new CommonLoadingDialog(getActivity());
        // Not cancelable, so it stays up until showChangePwdSuccess or showChangePwdFailure
        // dismisses it.
        mDialog.setCancelable(false);
    }

    public void setCallack(ForgetPwdActivity.ForgetPwdCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_change_pwd_submit:
                changePassword();
                break;
            default:
                break;
        }
    }

    private void changePassword() {
        // Checks run in order and stop at the first failure with a single toast: empty password,
        // format rejected by StringUtils.isPasswordValid, empty repeat, then mismatch. Both inputs
        // are trimmed, so "abc123 " and "abc123" count as equal.
        String pwd = mPwdView.getText().toString().trim();
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(getContext(), R.string.err_pwd_empty);
            return;
        }
        if (!StringUtils.isPasswordValid(pwd)) {
            ToastUtils.showToast(getContext(), R.string.input_password_hint);
            return;
        }

        String again = mPwdAgainView.getText().toString().trim();
        if (TextUtils.isEmpty(again)) {
            ToastUtils.showToast(getContext(), R.string.err_pwd_again_empty);
            return;
        }
        if (!pwd.equals(again)) {
            ToastUtils.showToast(getContext(), R.string.err_pwd_different);
            return;
        }

        mDialog.show();
        mPresenter.changePassword(mUid, pwd);
    }

    @Override
    public void showChangePwdFailure(BusinessException e) {
        // The exception's details are not shown; every failure gets the same message.
        mDialog.dismiss();
        ToastUtils.showToast(getContext(), R.string.err_change_pwd_failure);
    }

    @Override
    public void showChangePwdSuccess() {
        mDialog.dismiss();
        ToastUtils.showToast(getContext(), R.string.change_pwd_success);
        // Hands control back to the host; mCallback must have been set through setCallack.
        mCallback.onPasswordResetOk();
    }
}
