package com.torterio.android.treeknow.ui.settings.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.settings.presenter.AboutAppPresenter;
import com.torterio.android.treeknow.ui.settings.view.IAboutAppView;
import com.torterio.android.treeknow.ui.web.activity.WebActivity;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

/**
 * @description 关于app页面
 */
public class AboutAppActivity extends BaseActivity implements IAboutAppView {

    private AboutAppPresenter mPresenter;
    private CommonLoadingDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_about_app);

        // initData runs first so the presenter exists before any view handler can call it.
        initData();
        initViews();
    }

    private void initData() {
        mPresenter = new AboutAppPresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_about_app_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.label_about_app);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutAppActivity.this.finish();
            }
        });

        ((TextView) findViewById(R.id.activity_about_app_version))
                .setText("Android " + AppUtils.getVersionName(this));
        // The loading dialog is created once here and reused by every version check; the callbacks
        // below assume it exists.
        mDialog = new CommonLoadingDialog(this);
    }

    /**
     * Public with a single View parameter, the form an XML onClick attribute needs; nothing in
     * this class calls it. The dialog stays up until a callback dismisses it.
     */
    public void onVersionClicked(View view) {
        mDialog.show();
        mPresenter.checkVersion();
    }

    public void onAboutUsClicked(View view) {
        // WebActivity is given its page through the "title" and "url" keys; the two handlers below
        // use the same pair.
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.label_about_us));
        args.putString("url", "file:///android_asset/html/about_us.html");
        jumpToActivity(WebActivity.class, args);
    }

    public void onServiceAgreementClicked(View view) {
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.label_service_agreement));
        args.putString("url", "file:///android_asset/html/user_protocol.htm");
        jumpToActivity(WebActivity.class, args);
    }

    public void onPrivacyPolicyClicked(View view) {
        Bundle args = new Bundle();
        args.putString("title", getString(R.string.label_privacy_policy));
        args.putString("url", "file:///android_asset/html/privacy_agreement.htm");
        jumpToActivity(WebActivity.class, args);
    }

    @Override
    public void showNewVersionViews() {
        mDialog.dismiss();
    }

    @Override
    public void showCheckVersionFailureViews() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.check_version_failure);
    }

    @Override
    public void showNoNewVersionViews() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.check_version_is_lastest);
    }

    /**
     * A timeout gets its own message, separate from the generic failure toast above.
     */
    @Override
    public void showCheckVersionTimeoutViews() {
        mDialog.dismiss();
        ToastUtils.showToast(this, R.string.check_version_timeout);
    }
}
