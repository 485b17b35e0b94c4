/*
 * Shows one web page in an in-app WebView, with the page address and the toolbar title both taken
 * from the launching intent's extras. The back key walks back through the page history before
 * leaving the screen.
 */
package com.torterio.android.treeknow.ui.web.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;

/**
 * @description 网页页面：标题取extra "title"，页面取extra "url"
 */
public class WebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_web);

        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_web_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        // getStringExtra gives null when the extra is missing, leaving the toolbar without a
        // title.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow closes the screen at once, without stepping back through web
                // history as the back key does.
                WebActivity.this.finish();
            }
        });

        mWebView = (WebView) findViewById(R.id.activity_web_webview);
        // 页面内的链接仍在本页面打开
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }
}
