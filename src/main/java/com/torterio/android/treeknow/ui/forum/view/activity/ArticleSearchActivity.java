/*
 * Runs the article search screen. It shows recent keywords and hot-spot names as clickable tags,
 * and swaps them for a result list once results arrive. Setup asks the presenter for recent
 * keywords and hot spots, and the presenter answers through the IArticleSearchView callbacks,
 * which fill the two tag layouts or the list. Tapping a tag only fills the input. The search runs
 * when onSearchClicked hands the trimmed text to the presenter. The button is disabled during a
 * query and re-enabled by the result and failure callbacks, and blanking the input brings the tags
 * back.
 */
package com.torterio.android.treeknow.ui.forum.view.activity;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleTextWatcher;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.forum.adapter.ArticleAdapter;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.ArticleHotSpot;
import com.torterio.android.treeknow.ui.forum.model.HotArticle;
import com.torterio.android.treeknow.ui.forum.presenter.ArticleSearchPresenter;
import com.torterio.android.treeknow.ui.forum.view.IArticleSearchView;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.utils.StatusBarUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.flow.FlowLayout;
import com.torterio.android.treeknow.views.flow.TagAdapter;
import com.torterio.android.treeknow.views.flow.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ArticleSearchActivity extends BaseActivity implements IArticleSearchView {

    private EditText mSearchView;
    private Button mSearchBtn;
    private TagFlowLayout mHistoryFlowLayout;
    private TagFlowLayout mHotFlowLayout;
    private RecyclerView mRecyclerView;
    /**
     * Container of both tag layouts, toggled together with mRecyclerView so that one is visible
     * and the other is gone.
     */
    private View mTagGroupView;
    private ArticleSearchPresenter mPresenter;
    /**
     * Null until the first showArticleListViews call builds it, and that null check is what
     * chooses between creating the adapter and refreshing it.
     */
    private ArticleAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarLightMode();
        setContentView(R.layout.activity_article_search);
        // initData must run first, because initViews ends by calling the presenter, so mPresenter
        // has to exist by then.
        initData();
        initViews();
    }

    private void initData() {
        mPresenter = new ArticleSearchPresenter(this, mActive);
    }

    private void initViews() {
        // From API 19 the appbar is padded by the status bar height, so its content starts below
        // the status bar area.
        if (Build.VERSION.SDK_INT >= 19) {
            View appbar = findViewById(R.id.activity_article_search_appbar);
            appbar.setPadding(0, StatusBarUtils.getStatusBarHeight(this), 0, 0);
        }
        mSearchBtn = (Button) findViewById(R.id.activity_article_search_btn);
        mSearchView = (EditText) findViewById(R.id.activity_article_search_input);
        // The name lets a shared-element transition with the same name animate this input in, and
        // back out when finishAfterTransition runs.
        ViewCompat.setTransitionName(mSearchView, "shareView");
        mTagGroupView = findViewById(R.id.activity_article_search_tags_group);
        mHistoryFlowLayout = (TagFlowLayout) findViewById(R.id.activity_article_search_history);
        mHotFlowLayout = (TagFlowLayout) findViewById(R.id.activity_article_search_top);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_article_search_listview);
        mHistoryFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Copies the tapped history text into the input and puts the cursor at its end; no
                // search starts until the button is pressed, and returning true marks the tap
                // handled.
                String text = (String) mHistoryFlowLayout.getAdapter().getItem(position);
                mSearchView.setText(text);
                mSearchView.setSelection(text.length());
                return true;
            }
        });
        mHotFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Hot-spot tags are handled the same way as history tags: fill the input, move the
                // cursor to the end, no search.
                String text = (String) mHotFlowLayout.getAdapter().getItem(position);
                mSearchView.setText(text);
                mSearchView.setSelection(text.length());
                return true;
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        LineDividerDecoration dividerDecoration = new LineDividerDecoration(this);
        mRecyclerView.addItemDecoration(dividerDecoration);

        mSearchView.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the raw length, so input made only of spaces also enables the button;
                // onSearchClicked then trims that to an empty string.
                mSearchBtn.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the trimmed text, so clearing the input or leaving only spaces returns to
                // the tag view, while non-blank text leaves the current view as it is.
                String keywords = mSearchView.getText().toString().trim();
                if (keywords.length() == 0) {
                    mRecyclerView.setVisibility(View.GONE);
                    mTagGroupView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Both requests start at setup, and their answers arrive in showRectentSearchKeywordGeted
        // and showHotspotViews.
        mPresenter.getRecentSearchKeywords();
        mPresenter.getSearchHotspots();
    }

    @Override
    public void showArticleListViews(List<Article> articles, boolean isSearch, boolean isNomore) {
        // Any result batch switches from tags to the list and re-enables the button that
        // onSearchClicked disabled.
        mRecyclerView.setVisibility(View.VISIBLE);
        mTagGroupView.setVisibility(View.GONE);
        mSearchBtn.setEnabled(true);
        // The first batch builds the adapter. Later batches replace the data when isSearch is true
        // (a new search) and append it otherwise (a further page).
        if (null == mAdapter) {
            mAdapter = new ArticleAdapter(this, null, articles, mRecyclerView);
            mAdapter.setOnArticleClickedListener(new ArticleAdapter.OnArticleClickedListener() {
                @Override
                public void onArticleClicked(Article article) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("article", article);
                    // The tapped article goes to the detail screen serialized in the bundle under
                    // the key "article".
                    jumpToActivity(ArticleDetailActivity.class, bundle);
                }

                @Override
                public void onHotArticleClicked(HotArticle hotArticle) {
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            if (isSearch) {
                mAdapter.refreshData(null, articles);
            } else {
                mAdapter.appendData(articles);
            }
        }
        // isNomore sets NoMore; otherwise the status is set to Loading.
        mAdapter.setLoadStatus(isNomore ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    @Override
    public void showNoArticlFoundedViews(boolean isSearch) {
        // Failure callbacks only re-enable the button and toast; the list or the tags stay as they
        // were.
        mSearchBtn.setEnabled(true);
        ToastUtils.showToast(this, R.string.err_no_articles_found);
    }

    @Override
    public void showArticleQueriedFailureViews(boolean isSearch, BusinessException e) {
        mSearchBtn.setEnabled(true);
        ToastUtils.showToast(this, R.string.err_server_handle);
    }

    @Override
    public void showRectentSearchKeywordGeted(List<String> tags) {
        // A new adapter each time replaces the whole set of history tags.
        ArticleTagAdaper tagAdapter = new ArticleTagAdaper(tags);
        mHistoryFlowLayout.setAdapter(tagAdapter);
    }

    @Override
    public void showNoRectentSearchKeywordViews() {

    }

    @Override
    public void showRecentSearchHistoryClearedView() {
        // Hides the history layout; a later showRectentSearchKeywordGeted sets a new adapter but
        // does not make the layout visible again.
        mHistoryFlowLayout.setVisibility(View.GONE);
    }

    @Override
    public void showHotspotViews(List<ArticleHotSpot> hotSpots) {
        // Only each hot spot's name is kept, and that name is the text a tap puts in the input.
        List<String> topSearches = new ArrayList<>();
        for (ArticleHotSpot hotSpot : hotSpots) {
            topSearches.add(hotSpot.getName());
        }
        ArticleTagAdaper tagAdapter = new ArticleTagAdaper(topSearches);
        mHotFlowLayout.setAdapter(tagAdapter);
    }

    @Override
    public void showNoHotspotFailureViews() {

    }

    @Override
    public void showSearchHotspotFailureViews(BusinessException e) {

    }

    public void onBackClicked(View view) {
        ActivityCompat.finishAfterTransition(this);
    }

    public void onSearchClicked(View view) {
        // Disabled to block repeat taps until a result or failure callback re-enables it.
        mSearchBtn.setEnabled(false);
        String keywords = mSearchView.getText().toString().trim();
        mPresenter.searchArticleByKeyword(keywords, true);
    }

    public void onClearRecentHistory(View view) {
        mPresenter.clearRecentHistory();
    }

    /**
     * Renders plain string tags for both the history and hot-spot layouts; the click listeners
     * cast getItem results back to these strings.
     */
    private class ArticleTagAdaper extends TagAdapter<String> {

        public ArticleTagAdaper(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, String s) {
            // Each tag is a TextView styled in code. The 13sp size is converted to pixels because
            // setTextSize is given COMPLEX_UNIT_PX.
            TextView view = new TextView(ArticleSearchActivity.this.getBaseContext());
            view.setBackgroundResource(R.drawable.shape_article_search_item);
            view.setTextColor(Color.parseColor("#333333"));
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp2px(ArticleSearchActivity.this.getBaseContext(), 13));
            view.setText(s);
            return view;
        }
    }
}
