/*
 * Drives phone number registration. The user requests an SMS code, enters the code and the
 * password twice, and taps register once the licence checkbox is ticked. Input is checked locally,
 * then the presenter verifies the SMS code; only a successful check triggers the account save. The
 * save result closes the loading dialog and either finishes the screen or shows a failure toast.
 * The SMS button runs a 30 second countdown on mHandler, a failed request cuts it short, and
 * onDestroy clears the handler so no tick runs after the screen is gone.
 */
package com.torterio.android.treeknow.ui.register.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.register.presenter.RegisterPresenter;
import com.torterio.android.treeknow.ui.register.view.IRegisterView;
import com.torterio.android.treeknow.ui.web.activity.WebActivity;
import com.torterio.android.treeknow.utils.CheckUtils;
import com.torterio.android.treeknow.utils.StringUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

public class RegisterActivity extends BaseActivity implements IRegisterView, CompoundButton.OnCheckedChangeListener {

    /**
     * Seconds the SMS button stays disabled after a request; one tick per second counts it down to
     * zero.
     */
    private final int WAITTING_DURATION = 30;    //短信发送间隔时间
    private final String TAG = "RegisterActivity";

    private EditText mPhoneView;
    private EditText mSmsCodeView;
    private TextView mSmsCodeBtn;
    private EditText mPwdView;
    private EditText mPwdAgainView;
    private CheckBox mCheckBox;
    private Button mRegisteBtn;
    private RegisterPresenter mPresenter;
    private CommonLoadingDialog mDialog;

    /**
     * Seconds left on the SMS countdown; 0 means the button is idle and enabled again.
     */
    private int mRemianDuration;        //短信倒计时
    /**
     * Created while the activity is built on the main thread, so posted countdown ticks run on
     * that thread and can update views directly.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_register);

        initData();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops every pending countdown tick; otherwise the Runnable would keep reposting itself
        // and updating the views of a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        // mActive comes from BaseActivity, and RegisterData checks it before delivering any
        // result.
        mPresenter = new RegisterPresenter(this, mActive);
    }

    private void initViews() {
        //设置ToolBar
        Toolbar mToolbar = findViewById(R.id.activity_register_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.register_title);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.this.finish();
            }
        });
        //初始化各个输入框
        mPhoneView = findViewById(R.id.activity_register_phone);
        mSmsCodeView = findViewById(R.id.activity_register_smscode);
        mSmsCodeBtn = findViewById(R.id.activity_register_smscode_btn);
        mPwdView = findViewById(R.id.activity_register_pwd);
        mPwdAgainView = findViewById(R.id.activity_register_pwd_again);
        //多选框
        mCheckBox = findViewById(R.id.activity_register_checkbox);
        // The register button's enabled state follows the checkbox only through this listener;
        // before the first toggle it keeps the state set in the layout.
        mCheckBox.setOnCheckedChangeListener(this);
        //注册按钮
        mRegisteBtn = findViewById(R.id.activity_register_btn);
        //设置checkbox标签的内容
        TextView label = findViewById(R.id.activity_register_checkbox_label);
        String labelText = getString(R.string.register_licence_label);
        SpannableString spannableString = new SpannableString(labelText);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#2FB15F"));
        // Indices 7 to 12 (end 13 is exclusive) mark the service terms, 14 to the end mark the
        // privacy terms, and index 13 stays plain. These offsets depend on the
        // register_licence_label text, so changing that string needs new indices.
        spannableString.setSpan(colorSpan1, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#2FB15F"));
        spannableString.setSpan(colorSpan2, 14, labelText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Each ClickSpan covers the same range as its color span, so the colored text is exactly
        // the text that can be tapped.
        ClickSpan clickSpan1 = new ClickSpan(ClickSpan.TYPE_SERVICE);
        spannableString.setSpan(clickSpan1, 7, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ClickSpan clickSpan2 = new ClickSpan(ClickSpan.TYPE_PRIVACY);
        spannableString.setSpan(clickSpan2, 14, labelText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        label.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the spans
        // are only drawn.
        label.setMovementMethod(LinkMovementMethod.getInstance());

        mDialog = new CommonLoadingDialog(this);
        // Not cancelable, so the dialog stays up until a failed verification or the register
        // result dismisses it.
        mDialog.setCancelable(false);
    }

    //返回按钮点击事件
    public void onBackClicked(View view) {
        this.finish();
    }

    //选中协议checkbox才可注册
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mRegisteBtn.setEnabled(isChecked);
    }

    //发送手机短信按钮点击
    public void onSmsCodeClicked(View view) {
        //手机号不能为空
        String phone = mPhoneView.getText().toString().trim();
        // The same empty and format checks run again in onRegisterClicked, since the phone field
        // can change after a code is requested.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, R.string.err_phone_empty);
            return;
        }
        //手机号格式需要正确
        if (!CheckUtils.isPhoneValid(phone)) {
            ToastUtils.showToast(this, R.string.err_phone_invalid);
            return;
        }

        //向服务器申请验证码，并对按钮状态、文字变化
        mPresenter.getSMSCode(phone);
        mSmsCodeBtn.setEnabled(false);
        mRemianDuration = WAITTING_DURATION;
        updateSmsText();
        // Trace: the button shows 30 at once, then each tick decrements and redraws, 29 down to 1.
        // The tick that reaches 0 restores the text, re-enables the button and posts nothing more,
        // about 30 seconds in all.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRemianDuration--;
                updateSmsText();
                if (mRemianDuration > 0) {
                    //倒计时为正，则递归延时调用自身
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    //更新按钮文字显示
    private void updateSmsText() {
        // Only exactly zero ends the countdown; the tick reposts only while the value is positive,
        // and the failure path sets it to 0 directly.
        if (mRemianDuration == 0) {
            mSmsCodeBtn.setText(R.string.get_ver_code);
            mSmsCodeBtn.setEnabled(true);
        } else {
            String waitingText = getString(R.string.ver_code_waiting);
            // ver_code_waiting is a format string that takes the remaining seconds as its integer
            // argument.
            mSmsCodeBtn.setText(String.format(waitingText, mRemianDuration));
        }
    }

    //注册按钮点击
    public void onRegisterClicked(View view) {
        //输入规范校验：
        String phone = mPhoneView.getText().toString().trim();
        //手机号不能为空
        if (TextUtils.isEmpty(phone)) {
            // Checks run in a fixed order and stop at the first failure with one toast, so the
            // user sees one error at a time.
            ToastUtils.showToast(this, R.string.err_phone_empty);
            return;
        }
        //手机号格式需要正确
        if (!CheckUtils.isPhoneValid(phone)) {
            ToastUtils.showToast(this, R.string.err_phone_invalid);
            return;
        }
        //验证码不能为空
        String smsCode = mSmsCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showToast(this, R.string.err_smscode_empty);
            return;
        }
        //密码不能为空
        String pwd = mPwdView.getText().toString().trim();
        // The password is trimmed here and again when it is re-read for registe, so leading or
        // trailing spaces never reach the stored digest.
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(this, R.string.err_pwd_empty);
            return;
        }

        //密码不合规定
        if (!StringUtils.isPasswordValid(pwd)) {
            ToastUtils.showToast(this, R.string.input_password_hint);
            return;
        }

        //重复密码不能为空
        String pwd_again = mPwdAgainView.getText().toString().trim();
        if (TextUtils.isEmpty(pwd_again)) {
            ToastUtils.showToast(this, R.string.err_pwd_again_empty);
            return;
        }

        //两次密码不一致
        if (!pwd.equals(pwd_again)) {
            ToastUtils.showToast(this, R.string.err_pwd_different);
            return;
        }

        //到这里输入框中的输入的数据均正确
        mDialog.show();
        //校验验证码
        mPresenter.verifySmsCode(phone, smsCode);
    }

    //短信验证码发送结果回调
    @Override
    public void showRequestSMSCodeResult(Integer smsId, BusinessException bException) {
        // A null exception needs no action, because the countdown already running keeps the button
        // disabled.
        if (bException != null) {
            Log.d(TAG, "发送验证码失败（" + bException.getErrorCode() + "）：" + bException.getMessage());
            // The toast shows the server message, while the log line also records the error code.
            ToastUtils.showToast(this, bException.getMessage());
            // Cancelling the pending tick and zeroing the counter lets updateSmsText re-enable the
            // button at once so the user can retry.
            mHandler.removeCallbacksAndMessages(null);
            mRemianDuration = 0;
            updateSmsText();
        }
    }

    //短信验证码校验结果回调
    @Override
    public void showVerifySMSCodeResult(BusinessException bException) {
        if (bException != null) {
            // The dialog is closed here only on failure; on success it stays up until
            // showRegisterResult.
            mDialog.dismiss();
            ToastUtils.showToast(this, R.string.err_smscode_invalid);
        } else {
            // Phone and password are read again from the fields at this point rather than reusing
            // the validated values, so they reflect what the fields hold now.
            String phone = mPhoneView.getText().toString().trim();
            String pwd = mPwdView.getText().toString().trim();
            mPresenter.registe(phone, pwd);
        }
    }

    //最终注册请求的结果回调
    @Override
    public void showRegisterResult(boolean isRegistered) {
        // Dismissed on both outcomes, which ends the dialog shown in onRegisterClicked.
        mDialog.dismiss();

        if (isRegistered) {
            ToastUtils.showToast(this, R.string.register_success);
            // Finishing returns to the previous screen; no result is set for the caller.
            this.finish();
        } else {
            ToastUtils.showToast(this, R.string.register_failure);
        }
    }

    /**
     * Opens one of two bundled HTML documents in WebActivity, chosen by the type given at
     * construction.
     */
    private class ClickSpan extends ClickableSpan {
        static final int TYPE_SERVICE = 0x00;
        static final int TYPE_PRIVACY = 0x01;

        private int type;

        public ClickSpan(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            Bundle bundle = new Bundle();
            // Any type other than TYPE_SERVICE opens the privacy agreement.
            if (type == TYPE_SERVICE) {
                bundle.putString("title", getString(R.string.user_protocol));
                bundle.putString("url", "file:///android_asset/html/user_protocol.htm");
            } else {
                bundle.putString("title", getString(R.string.privacy_agreement));
                bundle.putString("url", "file:///android_asset/html/privacy_agreement.htm");
            }
            jumpToActivity(WebActivity.class, bundle);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The link keeps the color from its color span but loses the underline ClickableSpan
            // draws by default.
            ds.setUnderlineText(false);
        }
    }
}
