/*
 * Shows a system task: its title, plus a web page from the task's url, loaded through
 * FamilyTaskDetailPresenter using the "tid" intent extra. The web view, top area and task
 * container become visible only once the load succeeds. Failures go to the LoadView, whose reload
 * button repeats the request. The audio, image and video handlers open the file manager and report
 * the task as done through the same presenter. The delete callbacks of the shared view interface
 * are left empty, because this screen never requests a delete.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.ui.family.presenter.FamilyTaskDetailPresenter;
import com.torterio.android.treeknow.ui.family.view.IFamilyTaskDetailView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LoadView;

/**
 * 系统任务详情Activity
 */
public class SystemTaskDetailActivity extends BaseActivity implements IFamilyTaskDetailView {
    private int mTid;
    private FamilyTaskDetailPresenter mPresenter;
    private LoadView mLoadView;
    private FamilyTask mTask;
    private WebView mWebView;
    private View mTopView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_task_detail);
        initData();
        initViews();
    }

    private void initData() {
        // When the extra is missing, -1 is passed to the presenter.
        mTid = getIntent().getIntExtra("tid", -1);
        mPresenter = new FamilyTaskDetailPresenter(this, mActive);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_system_task_detail_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.system_task_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLoadView = (LoadView) findViewById(R.id.activity_system_task_detail_load);
        mWebView = (WebView) findViewById(R.id.activity_system_task_detail_webview);
        // Links open inside this WebView instead of going elsewhere: the url is loaded here and
        // true is returned.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // JavaScript, the app cache and DOM storage are turned on for the task page, and pages
        // load with the default cache mode.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mTopView = findViewById(R.id.activity_system_task_detail_top);
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getFamilyTaskDetail(mTid);
            }
        });
        // First load of the task; the reload button repeats it.
        mPresenter.getFamilyTaskDetail(mTid);
    }

    /**
     * Each media handler opens FileManagerActivity with a category: 1 here, 2 for images, 0 for
     * video. It also reports the task as done right away, without waiting for anything in the file
     * manager. A report that fails shows its message.
     */
    public void onAudioClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("category", FileManagerActivity.CATEGORY_AUDIO);
        jumpToActivity(FileManagerActivity.class, bundle);
        mPresenter.doFamilyTask(mTid);
    }

    public void onImageClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("category", FileManagerActivity.CATEGORY_IMAGE);
        jumpToActivity(FileManagerActivity.class, bundle);
        mPresenter.doFamilyTask(mTid);
    }

    public void onVideoClicked(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("category", FileManagerActivity.CATEGORY_VIDEO);
        jumpToActivity(FileManagerActivity.class, bundle);
        mPresenter.doFamilyTask(mTid);
    }

    @Override
    public void showNetworkErrorView(boolean isDeleteTask) {
        // The isDeleteTask flag is not read, so any network error the presenter reports puts the
        // LoadView into its network error state.
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
    }

    @Override
    public void showFamilyTaskDetailFailureView(BusinessException e) {
        mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
    }

    @Override
    public void showFamilyTaskDetailSuccessView(FamilyTask task) {
        mTask = task;
        mLoadView.setStatus(LoadView.LoadStatus.Normal);
        mWebView.setVisibility(View.VISIBLE);
        mTopView.setVisibility(View.VISIBLE);
        View taskContainer = findViewById(R.id.activity_system_task_detail_task);
        taskContainer.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.activity_system_task_detail_title);
        textView.setText(mTask.getName());
        // The page loads through the WebViewClient set above, so links tapped inside it stay in
        // this view.
        mWebView.loadUrl(mTask.getUrl());
    }

    /**
     * Left empty because this screen never asks the presenter to delete.
     */
    @Override
    public void showDeleteFamilyTaskSuccessView() {

    }

    @Override
    public void showDeleteFamilyTaskFailureView(BusinessException e) {

    }

    @Override
    public void showDoFamilyTaskFailureView(BusinessException e) {
        ToastUtils.showToast(this, e.getMessage());
    }
}
