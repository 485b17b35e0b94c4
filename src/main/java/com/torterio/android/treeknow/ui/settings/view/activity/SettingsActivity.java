/*
 * Settings screen that shows the app's cache size, opens the account, about and service screens,
 * and offers logout. A SettingsPresenter made with this activity as its view does the cache and
 * logout work, and its results come back through the ISettingsView methods at the bottom. The
 * logout row is shown only for a logged-in user, checked once when the views are built, and a
 * finished logout is announced on the EventBus before the screen closes.
 */
package com.torterio.android.treeknow.ui.settings.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.mine.event.UserStatusEvent;
import com.torterio.android.treeknow.ui.settings.presenter.SettingsPresenter;
import com.torterio.android.treeknow.ui.settings.view.ISettingsView;

import org.greenrobot.eventbus.EventBus;

/**
 * @description 设置页面：账户安全、清除缓存、关于、服务中心、退出登录
 */
public class SettingsActivity extends BaseActivity implements ISettingsView {

    private SettingsPresenter mPresenter;

    private TextView mCacheSizeView;
    private View mLogoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_settings);

        // initData must run before initViews, because initViews already asks the presenter for the
        // cache size; swapped, mPresenter would still be null there.
        initData();
        initViews();
    }

    private void initData() {
        mPresenter = new SettingsPresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_settings_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.label_settings);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });

        mCacheSizeView = (TextView) findViewById(R.id.activity_settings_cache_size);
        mLogoutView = findViewById(R.id.activity_settings_logout);
        // 未登录时没有可退出的账号
        mLogoutView.setVisibility(UserManager.getInstance(this).isUserLogined() ? View.VISIBLE : View.GONE);

        mPresenter.getAppCacheSize();
    }

    public void onAccountClicked(View view) {
        jumpToActivity(AccountActivity.class);
    }

    public void onCleanCacheClicked(View view) {
        mPresenter.cleanAppCache();
    }

    public void onAboutAppClicked(View view) {
        jumpToActivity(AboutAppActivity.class);
    }

    public void onServiceCenterClicked(View view) {
        jumpToActivity(ServiceCenterActivity.class);
    }

    public void onLogoutClicked(View view) {
        mPresenter.logout();
    }

    @Override
    public void showCacheSizeView(long cacheSize) {
        // formatFileSize turns the raw byte count into a short text with a unit, such as KB or MB,
        // for the current locale.
        mCacheSizeView.setText(Formatter.formatFileSize(this, cacheSize));
    }

    @Override
    public void showCacheCleanedViews(long cacheSize) {
        // 清除后重新统计缓存目录的大小
        mPresenter.getAppCacheSize();
    }

    @Override
    public void showLogoutViews() {
        // Posted on the default bus first, so every registered subscriber hears of the logout;
        // then this screen closes.
        EventBus.getDefault().post(new UserStatusEvent(UserStatusEvent.SINGAL_LOGOUT));
        finish();
    }
}
