/*
 * Drives the phone check step of password recovery: it requests an SMS code for a phone number,
 * runs a 30-second resend countdown on the code button, and submits the phone and code to
 * CheckPhonePresenter. Results come back through the ICheckPhoneView methods, which dismiss the
 * loading dialog, show toasts, or pass the resolved user id to the host's ForgetPwdCallback. The
 * countdown is a Runnable reposted each second on mHandler, with mRemainDuration as the shared
 * state that updateSmsText turns into button text. A failed code request and onDestroy both clear
 * the handler's queue.
 */
package com.torterio.android.treeknow.ui.login.view.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.login.presenter.CheckPhonePresenter;
import com.torterio.android.treeknow.ui.login.view.ICheckPhoneView;
import com.torterio.android.treeknow.ui.login.view.activity.ForgetPwdActivity;
import com.torterio.android.treeknow.utils.CheckUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

/**
 * 校验手机的Fragment
 */
public class CheckPhoneFragment extends BaseFragment implements ICheckPhoneView, View.OnClickListener {
    private final String TAG = "CheckPhoneFragment";

    /**
     * Countdown length in seconds; each tick of the runnable lowers mRemainDuration by one.
     */
    private final int WAIITTING_DURATION = 30;
    private int mRemainDuration;

    private CheckPhonePresenter mPresenter;
    private ForgetPwdActivity.ForgetPwdCallback mCallback;
    private CommonLoadingDialog mDialog;
    private EditText mPhoneView;
    private EditText mSmsCodeView;
    private TextView mSmsCodeBtn;
    private Button mSubmitBtn;

    private View mContentView;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment, and the countdown runs there.
     */
    private Handler mHandler = new Handler();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Inflated once and cached, so initData and initViews run only on the first creation.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_check_phone, parent, false);
            initData();
            initViews();
        }
        // Detaching from the old parent lets the cached view be added again without Android
        // throwing.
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
        mPresenter = new CheckPhonePresenter(this, mActive);
    }

    private void initViews() {
        mPhoneView = (EditText) mContentView.findViewById(R.id.fragment_forget_pwd_phone);
        mSmsCodeView = (EditText) mContentView.findViewById(R.id.fragment_forget_pwd_smscode);
        mSmsCodeBtn = (TextView) mContentView.findViewById(R.id.fragment_forget_pwd_smscode_btn);
        mSubmitBtn = (Button) mContentView.findViewById(R.id.fragment_forget_pwd_submit);

        mDialog = new CommonLoadingDialog(getActivity());
        mDialog.setCancelable(false);

        mSmsCodeBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_forget_pwd_smscode_btn:
                requestSmsCode();
                break;
            case R.id.fragment_forget_pwd_submit:
                submit();
                break;
            default:
                break;
        }
    }

    private void requestSmsCode() {
        // Empty input and numbers rejected by CheckUtils.isPhoneValid stop here, before any
        // request is sent or the countdown starts.
        String phone = mPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), R.string.err_phone_empty);
            return;
        }
        if (!CheckUtils.isPhoneValid(phone)) {
            ToastUtils.showToast(getContext(), R.string.err_phone_invalid);
            return;
        }

        // The countdown starts right after the request.
        // showRequestSmsCodeResult ends it early and shows a toast on failure.
        mPresenter.getSMSCode(phone);

        // Disabling the button blocks further requests until updateSmsText re-enables it when the
        // count reaches zero.
        mSmsCodeBtn.setEnabled(false);
        mRemainDuration = WAIITTING_DURATION;
        updateSmsText();

        // Trace: the button first shows 30; after one second it shows 29, and so on. The thirtieth
        // tick reaches 0, restores the label and posts nothing more, so the button is re-enabled
        // after 30 seconds.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRemainDuration--;
                updateSmsText();
                if (mRemainDuration > 0) {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    private void updateSmsText() {
        // Zero is the only value that restores the label and enables the button; any other count
        // fills the ver_code_waiting format with the number of seconds left.
        if (mRemainDuration == 0) {
            mSmsCodeBtn.setText(R.string.get_ver_code);
            mSmsCodeBtn.setEnabled(true);
        } else {
            String tmp = mSmsCodeBtn.getContext().getString(R.string.ver_code_waiting);
            String content = String.format(tmp, mRemainDuration);
            mSmsCodeBtn.setText(content);
        }
    }

    private void submit() {
        // The phone is validated again on submit, independent of requestSmsCode, so an edited or
        // never-checked number is caught before the request.
        String phone = mPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(getContext(), R.string.err_phone_empty);
            return;
        }
        if (!CheckUtils.isPhoneValid(phone)) {
            ToastUtils.showToast(getContext(), R.string.err_phone_invalid);
            return;
        }

        String smScode = mSmsCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(smScode)) {
            ToastUtils.showToast(getContext(), R.string.err_smscode_empty);
            return;
        }

        // The dialog stays until showSmsCodeVerifiedFailure, showCheckPhoneFailure or
        // showChangePwdViews dismisses it.
        mDialog.show();
        mPresenter.checkUserPhone(phone, smScode);
    }

    public void setCallack(ForgetPwdActivity.ForgetPwdCallback callback) {
        mCallback = callback;
    }

    @Override
    public void showRequestSmsCodeResult(BusinessException e) {
        // e may be null. A non-null failure is logged, shown as a toast and ends the countdown.
        if (e != null) {
            Log.d(TAG, "发送验证码失败（" + e.getErrorCode() + "）：" + e.getMessage());
            // Removing every pending message stops the countdown runnable; setting the count to 0
            // and calling updateSmsText restores and re-enables the button at once.
            mHandler.removeCallbacksAndMessages(null);
            mRemainDuration = 0;
            updateSmsText();
            ToastUtils.showToast(getContext(), R.string.err_server_handle);
        }
    }

    @Override
    public void onDestroy() {
        // Clears any pending countdown tick so it cannot update the button after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void showSmsCodeVerifiedFailure(BusinessException e) {
        mDialog.dismiss();
        if (e != null) {
            Log.d(TAG, "验证码校验失败（" + e.getErrorCode() + "）：" + e.getMessage());
        }
        // The toast is shown whether or not e is null; only the log line needs the exception.
        ToastUtils.showToast(getContext(), R.string.err_smscode_invalid);
    }

    @Override
    public void showCheckPhoneFailure(int errorCode, BusinessException e) {
        mDialog.dismiss();
        // A non-null exception gets the server error toast. With no exception, only errorCode 0
        // shows that the phone is not registered, and any other code shows no toast.
        if (e != null) {
            ToastUtils.showToast(getContext(), R.string.err_server_handle);
        } else {
            if (errorCode == 0) {
                ToastUtils.showToast(getContext(), R.string.err_no_phone_exists);
            }
        }
    }

    @Override
    public void showChangePwdViews(String uid) {
        mDialog.dismiss();
        // Hands the validated user id to the host; mCallback must have been set through
        // setCallack.
        mCallback.onPhoneValidated(uid);
    }

}
