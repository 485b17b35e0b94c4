/*
 * Login screen offering password login by email or phone and login by phone plus SMS code, shown
 * as the two faces of a ViewSwitcher. Button handlers check input locally, show a non-cancelable
 * loading dialog and call LoginPresenter. The login results come back through the ILoginView
 * methods, which dismiss the dialog. One main-thread Handler carries both a once-per-second SMS
 * countdown and a delayed avatar lookup driven by edits to the account and phone fields. On
 * success the screen either opens the main activity or broadcasts a login event, then closes.
 */
package com.torterio.android.treeknow.ui.login.view.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.prefs.model.RecentUser;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.login.presenter.LoginPresenter;
import com.torterio.android.treeknow.ui.login.view.ILoginView;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.mine.event.UserStatusEvent;
import com.torterio.android.treeknow.ui.register.view.activity.RegisterActivity;
import com.torterio.android.treeknow.utils.CheckUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.RoundedImageView;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity implements ILoginView {//登录界面
    private final String TAG = "LoginActivity";
    private final int WAITTING_DURATION = 30;
    private EditText mAccountView;
    private EditText mPwdView;
    private CommonLoadingDialog mDialog;
    /**
     * The single pending avatar lookup. It is replaced on each edit and cleared once a result is
     * shown, so at most one is queued at a time.
     */
    private HeadQueryTask headQueryTask;
    private Handler mHandler = new Handler();
    private RoundedImageView mHeadView;
    /**
     * Tells onLoginClicked which login to run. It must stay in step with the child shown by
     * mSwitcher, which onLoginMethodClicked flips together with this flag.
     */
    private boolean isSmsCodeMethod = false;
    private TextView mLoginMethodBtn;
    private EditText mPhoneView;
    private LoginPresenter mPresenter;
    /**
     * Seconds left before another SMS code may be requested; 0 means the button is idle.
     */
    private int mRemianDuration;
    private TextView mSmsCodeBtn;
    private EditText mSmsCodeView;
    private ViewSwitcher mSwitcher;
    /**
     * Shared by the account and phone fields. Every edit cancels the queued lookup and schedules a
     * new one 1000 ms later, so a lookup runs only after a second without typing. Typing "abc"
     * quickly posts three tasks, but only the last one, for "abc", survives.
     */
    private TextWatcher mWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (LoginActivity.this.headQueryTask != null) {
                LoginActivity.this.mHandler.removeCallbacks(LoginActivity.this.headQueryTask);
            }
            LoginActivity.this.headQueryTask = new HeadQueryTask(s.toString().trim());
            LoginActivity.this.mHandler.postDelayed(LoginActivity.this.headQueryTask, 1000);
        }
    };

    /**
     * Holds the trimmed text as it was when the task was scheduled, and asks the presenter for
     * that account's avatar.
     */
    private class HeadQueryTask implements Runnable {
        private String account;

        public HeadQueryTask(String account) {
            this.account = account;
        }

        public void run() {
            LoginActivity.this.mPresenter.getRecentUserHead(this.account);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(-1);
        setContentView(R.layout.activity_login);
        initData();
        initView();
    }

    private void initData() {
        // The presenter is created before initView attaches the text watchers, because the
        // watcher's task calls it.
        this.mPresenter = new LoginPresenter(this, this.mActive);
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_login_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle((CharSequence) "");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() != R.id.menu_register) {
                    return false;
                }
                LoginActivity.this.jumpToActivity(RegisterActivity.class);
                return true;
            }
        });
        this.mHeadView = (RoundedImageView) findViewById(R.id.activity_login_recent_user_head);
        this.mSwitcher = (ViewSwitcher) findViewById(R.id.activity_login_switcher);
        this.mAccountView = (EditText) findViewById(R.id.activity_login_account);
        this.mPhoneView = (EditText) findViewById(R.id.activity_login_phonenum);
        this.mSmsCodeView = (EditText) findViewById(R.id.activity_login_smscode);
        this.mSmsCodeBtn = (TextView) findViewById(R.id.activity_login_smscode_btn);
        this.mLoginMethodBtn = (TextView) findViewById(R.id.activity_login_method);
        this.mHeadView.setDefaultImageResId(R.mipmap.login_default_header);
        // Not cancelable, so the user cannot close it while a login request is outstanding; each
        // login result callback dismisses it.
        this.mDialog = new CommonLoadingDialog(this);
        this.mDialog.setCancelable(false);
        this.mPwdView = (EditText) findViewById(R.id.activity_login_password);
        ((TextView) findViewById(R.id.activity_login_forget_pwd_label)).getPaint().setUnderlineText(true);
        // Both fields feed the same watcher, so the avatar follows whichever field was edited
        // last.
        this.mAccountView.addTextChangedListener(this.mWatcher);
        this.mPhoneView.addTextChangedListener(this.mWatcher);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.login_menu, menu);
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_bottom_exit);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.headQueryTask != null) {
            this.mHandler.removeCallbacks(this.headQueryTask);
            this.headQueryTask = null;
        }
        // Stops the SMS countdown so it no longer touches this activity's views.
        this.mHandler.removeCallbacksAndMessages(null);
    }

    public void onLoginMethodClicked(View view) {
        this.isSmsCodeMethod = !this.isSmsCodeMethod;

        TextView textView = this.mLoginMethodBtn;
        // The label names the mode the user can switch to, not the current one: in SMS mode it
        // offers account login.
        int i = this.isSmsCodeMethod ? R.string.login_with_account : R.string.login_with_smscode;
        textView.setText(i);
        // A ViewSwitcher holds two children, so showNext alternates between the password form and
        // the SMS form in step with the flag.
        this.mSwitcher.showNext();
    }

    public void onPwdHideOrShowClicked(View view) {
        // 129 is text input with the password variation (masked), and 145 is the visible-password
        // variation. Any type other than 129 is set to masked.
        if (this.mPwdView.getInputType() == 129) {
            this.mPwdView.setInputType(145);
        } else {
            this.mPwdView.setInputType(129);
        }
    }

    public void onForgetPwdClicked(View view) {
        jumpToActivity(ForgetPwdActivity.class);
    }

    public void onSmsCodeClicked(View view) {
        String phone = this.mPhoneView.getText().toString().trim();
        // An empty or invalid number only shows a toast; a valid one requests a code and starts
        // the countdown.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, R.string.err_phone_empty);
        } else if (CheckUtils.isPhoneValid(phone)) {
            this.mPresenter.getSMSCode(phone);

            // The button stays disabled for the countdown; showRequestSmsCodeResult ends it early
            // when the request fails.
            this.mSmsCodeBtn.setEnabled(false);
            // Countdown trace: the button shows 30 now. Each second the runnable lowers the count
            // by one and posts itself again while the count is above 0. At 0, updateSmsText
            // restores the label and enables the button, about 30 s after the tap.
            this.mRemianDuration = 30;
            updateSmsText();
            this.mHandler.postDelayed(new Runnable() {
                public void run() {
                    LoginActivity.this.mRemianDuration = LoginActivity.this.mRemianDuration - 1;
                    LoginActivity.this.updateSmsText();
                    if (LoginActivity.this.mRemianDuration > 0) {
                        LoginActivity.this.mHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        } else {
            ToastUtils.showToast(this, R.string.err_phone_invalid);
        }
    }

    private void updateSmsText() {
        // Zero is the only value that re-enables the button; any other value shows the remaining
        // seconds through the format string.
        if (this.mRemianDuration == 0) {
            this.mSmsCodeBtn.setText(R.string.get_ver_code);
            this.mSmsCodeBtn.setEnabled(true);
            return;
        }
        this.mSmsCodeBtn.setText(String.format(getString(R.string.ver_code_waiting), new Object[]{Integer.valueOf(this.mRemianDuration)}));
    }

    public void onLoginClicked(View view) {
        if (this.isSmsCodeMethod) {
            loginWithSmsCode();
        } else {
            loginWithPassword();
        }
    }

    private void loginWithSmsCode() {
        // Checks run in this order: phone empty, phone format, code empty. The dialog and the
        // request happen only when all three pass.
        String phone = this.mPhoneView.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast(this, R.string.err_phone_empty);
        } else if (CheckUtils.isPhoneValid(phone)) {
            String smsCode = this.mSmsCodeView.getText().toString().trim();
            if (TextUtils.isEmpty(smsCode)) {
                ToastUtils.showToast(this, R.string.err_smscode_empty);
                return;
            }
            this.mDialog.show();
            this.mPresenter.loginWithSmsCode(phone, smsCode);
        } else {
            ToastUtils.showToast(this, R.string.err_phone_invalid);
        }
    }

    private void loginWithPassword() {
        this.mAccountView = (EditText) findViewById(R.id.activity_login_account);
        String account = this.mAccountView.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, R.string.error_account_empty);
            return;
        }
        // This flag is passed as the email-mode argument on the "@" branch, so checkPassword logs
        // in by email there.
        boolean multipleRegex = true;
        if (account.contains("@")) {
            if (CheckUtils.isEmailValid(account)) {
                checkPassword(account, multipleRegex);
                return;
            } else {
                ToastUtils.showToast(this, R.string.error_email_incorrect);
                return;
            }
        }
        // Routing: text containing "@" must pass the email check. Otherwise only a whole string of
        // exactly eleven digits goes to the phone check, so "user" or a 10-digit number ends in
        // the generic account error.
        if (account.matches("\\d{11}")) {
            if (CheckUtils.isPhoneValid(account)) {
                checkPassword(account, false);
                return;
            } else {
                ToastUtils.showToast(this, R.string.err_phone_invalid);
                return;
            }
        }
        ToastUtils.showToast(this, R.string.error_account_incorrect);
    }

    private void checkPassword(String account, boolean isEmailLogin) {
        String password = this.mPwdView.getText().toString().trim();

        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, R.string.err_pwd_empty);
            return;
        }
        // The dialog is shown only after the local checks pass, so a toast for bad input never
        // leaves it open.
        this.mDialog.show();
        if (isEmailLogin) {
            this.mPresenter.loginWithEmail(account, password);
        } else {
            this.mPresenter.loginWithPhone(account, password);
        }
    }

    public void showSmsCodeVerifiedFailure(BusinessException exception) {
        // Closes the dialog opened by loginWithSmsCode. The error details are only logged; the
        // user sees a fixed message.
        this.mDialog.dismiss();
        if (exception != null) {
            Log.d(this.TAG, "验证码校验失败（" + exception.getErrorCode() + "）：" + exception.getMessage());
        }
        ToastUtils.showToast(this, R.string.err_smscode_invalid);
    }

    /**
     * A failure is logged, shown as a toast and ends the countdown.
     */
    public void showRequestSmsCodeResult(BusinessException exception) {
        // A null exception means the request went through, and the countdown keeps running.
        if (exception != null) {
            Log.d(this.TAG, "发送验证码失败（" + exception.getErrorCode() + "）：" + exception.getMessage());
            ToastUtils.showToast(this, exception.getMessage());
            // The handler also holds a pending head lookup, which is posted again.
            this.mHandler.removeCallbacksAndMessages(null);
            if (this.headQueryTask != null) {
                this.mHandler.post(this.headQueryTask);
            }
            // Setting 0 before calling updateSmsText makes it restore the label and re-enable the
            // button at once.
            this.mRemianDuration = 0;
            updateSmsText();
        }
    }

    public void showLoginFailure(BusinessException exception) {
        this.mDialog.dismiss();
        ToastUtils.showToast(this, exception.getMessage());
    }

    public void showLoginSuccess() {
        this.mDialog.dismiss();
        // When getRetainedActivitySize returns 1, the main activity is opened. Otherwise a login
        // event is posted on the default EventBus for its subscribers. In both cases this screen
        // then finishes with the same exit animation as Back.
        if (getRetainedActivitySize() == 1) {
            jumpToActivity(MainActivity.class);
        } else {
            EventBus.getDefault().post(new UserStatusEvent(UserStatusEvent.SINGAL_LOGIN));

        }
        finish();
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_bottom_exit);
    }

    public void showRecentUserHeadView(RecentUser recentUser) {
        // The lookup that produced this result is finished, so the field is cleared and neither
        // onDestroy nor showRequestSmsCodeResult acts on it again.
        this.headQueryTask = null;
        // A null result still updates the view, passing a null URL instead of returning early.
        if (recentUser == null) {
            this.mHeadView.setImageUrl(null);
            return;
        }
        this.mHeadView.setImageUrl(recentUser.getHeadimg());
    }
}
