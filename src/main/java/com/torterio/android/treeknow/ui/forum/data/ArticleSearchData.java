/*
 * Serves the article search screen. It keeps recent keywords in AppPref, fetches the hot search
 * list from Bmob, and runs paged title searches. searchArticleByKeyword starts the async query,
 * then synchronously moves the keyword to the front of the recent list, saves the list and reports
 * it. Paging uses mLastId as a cursor over ids sorted newest first. Server results are posted to
 * the UI thread without checking whether the host is still active.
 */
package com.torterio.android.treeknow.ui.forum.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.prefs.AppPref;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.ArticleHotSpot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 帖子搜索数据
 */
public class ArticleSearchData extends BaseData {

    private ArticleSearchDataCallback mCallback;
    /**
     * In-memory recent keywords, newest first. It is loaded by queryRecentSearchKeywords, or
     * created empty on the first search, and the same list is handed to callbacks.
     */
    private List<String> mTags;
    private ActivityFragmentActive mActive;
    private AppPref mAppPref;
    /**
     * A result page shorter than this is reported as completed.
     */
    private final int PAGE_NUM = 20;
    /**
     * The id of the last article of the latest page, reset to -1 on refresh.
     */
    private int mLastId = -1;

    public interface ArticleSearchDataCallback {
        public void onRectentSearchKeywordGeted(List<String> tags);

        public void onNoRectentSearchKeywordExisted();

        public void onSearchHotspotFound(List<ArticleHotSpot> spots);

        public void onNoSearchHotspotFound();

        public void onSearchHotspotFailure(BusinessException e);

        public void onAllRecentSearchHistoryCleared();

        public void onQueryArticleSuccess(List<Article> list, boolean isRefresh, boolean isCompleted);

        public void onQueryArticleFailure(boolean isRefersh, BusinessException e);

        public void onNoArticlFounded(boolean isRefresh);
    }

    public ArticleSearchData(ArticleSearchDataCallback callback, ActivityFragmentActive activity) {
        mCallback = callback;
        mActive = activity;

        mAppPref = new AppPref(mActive.getContext());
    }

    public void queryRecentSearchKeywords() {
        // A null or empty stored list reports that no keywords exist instead of passing an empty
        // list.
        mTags = mAppPref.getArticleSearchKeywords();
        if (mTags == null || mTags.size() == 0) {
            mCallback.onNoRectentSearchKeywordExisted();
            return;
        }

        mCallback.onRectentSearchKeywordGeted(mTags);
    }

    public void searchHotspots() {
        BmobQuery<ArticleHotSpot> query = new BmobQuery<ArticleHotSpot>();
        // Every hot spot row is requested, newest id first, with no limit set.
        query.order("-id");
        query.findObjects(new FindListener<ArticleHotSpot>() {
            @Override
            public void done(final List<ArticleHotSpot> list, BmobException e) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e != null) {
                            mCallback.onSearchHotspotFailure(new BusinessException(e));
                            return;
                        }

                        if (list == null || list.size() <= 0) {
                            mCallback.onNoSearchHotspotFound();
                            return;
                        }

                        mCallback.onSearchHotspotFound(list);
                    }
                });
            }
        });
    }

    public void clearRecentHistory() {
        mAppPref.clearArticleSearchKeywords();
        mCallback.onAllRecentSearchHistoryCleared();
    }

    public void searchArticleByKeyword(final String keyword, final boolean isRefresh) {

        if (isRefresh) {
            mLastId = -1;
        }

        BmobQuery<Article> query = new BmobQuery<Article>();
        // Matches articles whose title contains the keyword as a substring.
        query.addWhereContains("title", keyword);

        // Later pages only ask for ids below the cursor. For example, a first page of 20 ending at
        // id 80 makes the next request ids below 80.
        if (!isRefresh)
            query.addWhereLessThan("id", mLastId);

        query.order("-id");
        query.setLimit(PAGE_NUM);
        query.findObjects(new FindListener<Article>() {
            @Override
            public void done(final List<Article> list, BmobException e) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            if (list == null || list.size() <= 0) {
                                mCallback.onNoArticlFounded(isRefresh);
                                return;
                            }

                            // remember the last id so the next page continues after it
                            mLastId = list.get(list.size() - 1).getId();
                            // isCompleted is true when fewer than 20 rows came back. A full page
                            // leaves it false, even if no more rows exist.
                            mCallback.onQueryArticleSuccess(list, isRefresh, (list.size() < PAGE_NUM));
                        } else {
                            mCallback.onQueryArticleFailure(isRefresh, new BusinessException(e));
                        }
                    }
                });
            }
        });

        /*
         * update keywords
         */
        if (mTags == null)
            mTags = new ArrayList<String>();

        // Removes the first earlier copy of the keyword so it appears once after being put at the
        // front. For example, [a, b, c] searched with b becomes [b, a, c]. The list length has no
        // cap.
        Iterator<String> it = mTags.iterator();
        while (it.hasNext()) {
            String tag = it.next();
            if (tag.equals(keyword)) {
                it.remove();
                break;
            }
        }

        mTags.add(0, keyword);
        // The list is saved and reported right after the query starts, before its result arrives,
        // whatever the result is.
        mAppPref.saveArticleSearchKeywords(mTags);

        mCallback.onRectentSearchKeywordGeted(mTags);
    }
}
