/*
 * Account security screen whose one action opens the password change screen, or LoginActivity
 * instead when UserManager reports nobody logged in.
 */
package com.torterio.android.treeknow.ui.settings.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;

/**
 * @description 账户安全页面
 */
public class AccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_account);

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_account_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.label_account_safe);
        // The back arrow just finishes this activity, returning to the one below it on the task's
        // back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountActivity.this.finish();
            }
        });
    }

    /**
     * Because of this login gate, this screen only opens ChangePwdActivity, and ResetPwdActivity
     * reached from it, for a logged-in user.
     */
    public void onChangePwdClicked(View view) {
        if (UserManager.getInstance(this).isUserLogined()) {
            jumpToActivity(ChangePwdActivity.class);
        } else {
            jumpToActivity(LoginActivity.class);
        }
    }
}
