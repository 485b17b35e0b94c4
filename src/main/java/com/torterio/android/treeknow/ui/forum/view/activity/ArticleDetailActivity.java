/*
 * Shows one article. It takes an Article from the intent, or builds a partial one from separate
 * extras. Content that is already present is rendered in the WebView and a watch is counted;
 * otherwise the presenter fetches the detail and showArticleDetailView does both. Creating the
 * options menu triggers a collect-status fetch for a logged-in user. Collect toggling and praising
 * go through the presenter, and the IArticleDetailView callbacks update the toolbar menu, the
 * counters and the loading dialog. On leaving, RESULT_OK is set only if the collect state differs
 * from the first fetched state.
 */
package com.torterio.android.treeknow.ui.forum.view.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.presenter.ArticleDetailPresenter;
import com.torterio.android.treeknow.ui.forum.view.IArticleDetailView;
import com.torterio.android.treeknow.ui.user.view.activity.ReportUserActivity;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;

/**
 * 文章详细信息界面
 *
 */
public class ArticleDetailActivity extends BaseActivity implements IArticleDetailView {
    // 主题栏
    private Toolbar mToolbar;
    // 包裹网页的滚动视图
    private ScrollView mScrollView;
    private WebView mWebView;
    // 文章
    private Article mArticle;
    // 点击收藏后，本地的收藏状态和初始状态
    private boolean initCollectStatus;
    /**
     * Live collect state, changed by collect and uncollect successes; initCollectStatus above
     * keeps the first fetched state for beforeFinish to compare.
     */
    private boolean isCollected = false;
    /**
     * Id of the collect record, set by the status fetch or a collect success and handed back to
     * the presenter on each toggle; null until one of those arrives.
     */
    private String mCollectId;
    private TextView mNameView, mPraiseNumView, mWatchNumView;
    private ArticleDetailPresenter mPresenter;
    /**
     * Shown before praise and collect requests and dismissed by their success, failure and
     * network-error callbacks.
     */
    private CommonLoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_article_detail);
        // initData must run first because initViews reads mArticle and calls mPresenter.
        initData();
        initViews();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // A whole Article in the intent wins. Otherwise the fields are rebuilt from separate
        // extras, with -1 for missing ids and 0 for missing counts and time.
        mArticle = (Article) getIntent().getSerializableExtra("article");
        if (mArticle == null) {
            // The fallback sets no content, so initViews takes the getArticleDetail path whenever
            // getContent comes back empty.
            mArticle = new Article();
            mArticle.setTitle(getIntent().getStringExtra("title"));
            mArticle.setAnchor_head(getIntent().getStringExtra("anchor_head"));
            mArticle.setAnchor_id(getIntent().getIntExtra("anchor_id", -1));
            mArticle.setAnchor_name(getIntent().getStringExtra("anchor_name"));
            mArticle.setDatetime(getIntent().getLongExtra("datetime", 0L));
            mArticle.setId(getIntent().getIntExtra("id", -1));
            mArticle.setPraise_num(getIntent().getIntExtra("praise_num", 0));
            mArticle.setWatch_num(getIntent().getIntExtra("watch_num", 0));
        }
        mPresenter = new ArticleDetailPresenter(this, mActive);
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        mToolbar = (Toolbar) findViewById(R.id.activity_article_detail_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(mArticle.getTitle());
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toolbar navigation goes through beforeFinish as the back key does, so both ways
                // out report a changed collect state.
                beforeFinish();
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_collect_status:
                        // The current state and record id go to the presenter. The outcome arrives
                        // at the collect or uncollect callbacks, or at showNetworkErrorView, and
                        // each of those dismisses the dialog.
                        mLoadingDialog.show();
                        mPresenter.changeArticleCollectStatus(mArticle, mCollectId, isCollected);
                        break;
                    case R.id.menu_report:
                        Bundle b = new Bundle();
                        // The report screen gets the article author's id under the key uid; this
                        // is -1 if the article was rebuilt from extras without anchor_id.
                        b.putInt("uid", mArticle.getAnchor_id());
                        jumpToActivity(ReportUserActivity.class, b);
                        break;
                }
                // Returning true marks every item click as handled, including ids that match no
                // case.
                return true;
            }
        });
        // 等待界面
        mLoadingDialog = new CommonLoadingDialog(this);
        // Not cancelable, so the back key cannot close the dialog while a request is pending.
        mLoadingDialog.setCancelable(false);

        // 设置文章
        TextView mTitleView = (TextView) findViewById(R.id.activity_article_detail_title);
        mNameView = (TextView) findViewById(R.id.activity_article_detail_name);
        TextView mDatetimeView = (TextView) findViewById(R.id.activity_article_detail_datetime);

        mTitleView.setText(mArticle.getTitle());
        // With no author name, the layout's text stays until showArticleDetailView sets the name
        // after a fetch.
        if (!TextUtils.isEmpty(mArticle.getAnchor_name())) {
            mNameView.setText(mArticle.getAnchor_name());
        }
        mDatetimeView.setText(DatetimeUtils.getFuzzyTime(mArticle.getDatetime()));
        mPraiseNumView = (TextView) findViewById(R.id.activity_article_detail_praise_num);
        mWatchNumView = (TextView) findViewById(R.id.activity_article_detail_watch_num);
        mPraiseNumView.setText(String.valueOf(mArticle.getPraise_num()));
        mWatchNumView.setText(String.valueOf(mArticle.getWatch_num()));

        mScrollView = (ScrollView) findViewById(R.id.activity_article_detail_scroll);
        mWebView = (WebView) findViewById(R.id.activity_article_detail_webview);
        // Generic motion events, such as mouse-wheel scrolls, are handed from the WebView to the
        // enclosing ScrollView, and its return value decides whether they count as handled.
        mWebView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
            @Override
            public boolean onGenericMotion(View view, MotionEvent motionEvent) {
                return mScrollView.onGenericMotionEvent(motionEvent);
            }
        });
        // Content present means the article arrived whole: render it now and count the watch.
        // Otherwise fetch by id and let showArticleDetailView do both.
        if (!TextUtils.isEmpty(mArticle.getContent())) {
            // 设置网页View的内容
            mWebView.loadDataWithBaseURL("about:blank", mArticle.getContent(),
                    "text/html", "utf-8", null);
            // 增加浏览量
            mPresenter.increaseArticleWatchNum(mArticle.getObjectId());
        } else {
            mPresenter.getArticleDetail(mArticle.getId());
        }
    }

    /**
     * 在结束这个界面前，根据标志决定是否设置Result
     */
    private void beforeFinish() {
        // Example: the status fetch reports collected (true) and the user uncollects (false), so
        // the states differ and RESULT_OK is set. Toggling twice ends equal and sets nothing.
        // Without any fetch both flags stay false.
        if (isCollected != initCollectStatus) {
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * 点击点赞，增加点赞数
     *
     */
    public void onPraiseClicked(View v) {
        // Each tap sends a request; the shown count rises only after success, in
        // updateArticlePraiseNumView.
        mLoadingDialog.show();
        mPresenter.praiseArticle(mArticle.getObjectId());
    }

    @Override
    public void onBackPressed() {
        beforeFinish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.article_detail_menu, menu);
        // Only a logged-in user triggers the status fetch; for anyone else, nothing here makes the
        // collect item visible.
        if (UserManager.getInstance(this).isUserLogined()) {
            // 只有已经登录、才会获取收藏状态
            mPresenter.getArticleCollectStatus(mArticle.getId());
        }
        return true;
    }

    @Override
    public void showArticleCollectStatusView(String mCollectId, boolean isCollected) {
        // Both flags take the fetched state, fixing the baseline that beforeFinish compares
        // against.
        this.mCollectId = mCollectId;
        MenuItem collectMenu = mToolbar.getMenu().findItem(R.id.menu_collect_status);
        collectMenu.setVisible(true);
        collectMenu.setTitle(isCollected ? R.string.collected : R.string.uncollected);
        this.isCollected = isCollected;
        this.initCollectStatus = isCollected;
    }

    /**
     * Failure here is silent, so the collect item keeps its current title and visibility.
     */
    @Override
    public void showGetArticleCollectStatusFailureView(BusinessException e) {
        // 获取收藏状态失败，不进行提示
        mLoadingDialog.dismiss();
    }

    @Override
    public void showUncollectArticleFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showUncollectArticleSuccessView() {
        mLoadingDialog.dismiss();
        // Only the flag changes; mCollectId keeps the old id until a later collect success
        // replaces it.
        isCollected = false;
        MenuItem collectMenu = mToolbar.getMenu().findItem(R.id.menu_collect_status);
        collectMenu.setVisible(true);
        collectMenu.setTitle(R.string.uncollected);
    }

    @Override
    public void showCollectArticleFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showCollectArticleSuccessView(String collectId) {
        mLoadingDialog.dismiss();
        // The new record id is stored so that a following uncollect refers to it.
        this.mCollectId = collectId;
        isCollected = true;
        MenuItem collectMenu = mToolbar.getMenu().findItem(R.id.menu_collect_status);
        collectMenu.setVisible(true);
        collectMenu.setTitle(R.string.collected);
    }

    @Override
    public void showArticleDetailView(Article article) {
        // The fetched article replaces the partial one, so later praise and watch calls use its
        // objectId and counts.
        mArticle = article;
        mNameView.setText(mArticle.getAnchor_name());
        mWebView.loadDataWithBaseURL("about:blank", mArticle.getContent(), "text/html", "utf-8", null);
        // The watch is counted only after the content is loaded, the same order as in initViews.
        mPresenter.increaseArticleWatchNum(mArticle.getObjectId());
    }

    @Override
    public void showGetArticleDetailFailureView(BusinessException e) {
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void showNetworkErrorView() {
        // One handler serves every request's network failure, so it dismisses the dialog whichever
        // request failed.
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, R.string.no_connection_error);
    }

    @Override
    public void showPraiseArticleFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(this, e.getMessage());
    }

    @Override
    public void updateArticlePraiseNumView() {
        mLoadingDialog.dismiss();
        // Adds one locally rather than reading a count back, e.g. 12 shows as 13 after a
        // successful praise.
        mArticle.setPraise_num(mArticle.getPraise_num() + 1);
        mPraiseNumView.setText(String.valueOf(mArticle.getPraise_num()));
    }

    @Override
    public void showUpdateArticleWatchNumFailureView(BusinessException e) {
        ToastUtils.showToast(this, e.getMessage());
    }


    @Override
    public void updateArticleWatchNumView() {
        // Adds one locally once the presenter reports the watch counted; a watch_num of 0 from
        // missing extras then shows 1.
        mArticle.setWatch_num(mArticle.getWatch_num() + 1);
        mWatchNumView.setText(String.valueOf(mArticle.getWatch_num()));
    }


}
