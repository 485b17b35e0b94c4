/*
 * Hosts the two-step forgotten-password flow. A phone-check fragment is shown first. When it
 * reports a validated phone through the shared ForgetPwdCallback, a password-change fragment
 * replaces it and receives that phone as its "id" argument. Both fragments reach the activity only
 * through that callback, which is not saved with them, so after the activity is recreated
 * initViews finds each restored fragment by tag and hands it the callback again. A successful
 * reset closes the activity.
 */
package com.torterio.android.treeknow.ui.login.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.login.view.fragment.ChangePwdFragment;
import com.torterio.android.treeknow.ui.login.view.fragment.CheckPhoneFragment;

public class ForgetPwdActivity extends BaseActivity {
    /**
     * Tags used to find the fragments after recreation; the transactions and lookups below use the
     * same literal strings.
     */
    private final String TAG_CHANGE_PWD = "change_pwd";
    private final String TAG_CHECK_PHONE = "check_phone";
    private ForgetPwdCallback mCallback = new ForgetPwdCallback() {
        @Override
        public void onPhoneValidated(String phone) {
            ChangePwdFragment changePwdFragment = new ChangePwdFragment();
            Bundle args = new Bundle();
            args.putString("id", phone);
            changePwdFragment.setArguments(args);
            // Here this is the anonymous callback itself, so the new fragment reports to the same
            // object as the phone-check fragment.
            changePwdFragment.setCallack(this);
            FragmentManager fm = ForgetPwdActivity.this.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.activity_forget_pwd_content, changePwdFragment, "change_pwd");
            // Putting the replace on the back stack lets Back return to the phone-check step
            // instead of leaving the screen.
            ft.addToBackStack(null);
            ft.commit();
        }

        @Override
        public void onPasswordResetOk() {
            ForgetPwdActivity.this.finish();
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(-1);
        setContentView(R.layout.activity_forget_pwd);
        toggleDefaultStatisticsAction(false);
        initData();
        initViews();
    }

    private void initData() {
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_forget_pwd_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.forget_password_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ForgetPwdActivity.this.finish();
            }
        });
        FragmentManager fm = getSupportFragmentManager();
        CheckPhoneFragment checkPhoneFragment = (CheckPhoneFragment) fm.findFragmentByTag("check_phone");
        ChangePwdFragment changePwdFragment = (ChangePwdFragment) fm.findFragmentByTag("change_pwd");
        if (changePwdFragment != null) {
            changePwdFragment.setCallack(this.mCallback);
        }
        // A new fragment is created only on a fresh start. After recreation the restored one is
        // reused, so a second copy is never added to the container.
        if (checkPhoneFragment == null) {
            checkPhoneFragment = new CheckPhoneFragment();
            checkPhoneFragment.setCallack(this.mCallback);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.activity_forget_pwd_content, checkPhoneFragment, "check_phone");
            ft.commit();
        } else {
            checkPhoneFragment.setCallack(this.mCallback);
        }
    }

    public void onBackClicked(View view) {
        finish();
    }

    public interface ForgetPwdCallback {
        void onPasswordResetOk();

        void onPhoneValidated(String str);
    }
}
