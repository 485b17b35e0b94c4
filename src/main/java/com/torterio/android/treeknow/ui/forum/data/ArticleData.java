/*
 * Loads pages of forum articles from Bmob, newest id first, and hands each result to an
 * ArticleDataCallback on the UI thread. refreshArticles clears the paging cursor and starts a
 * first page; appendArticles reuses the cursor to ask for older articles. Only a refresh with no
 * anchor (-1) first fetches every HotArticle row and then delivers those rows together with the
 * first page. The network check runs before any query and reports offline directly, without going
 * through the UI thread. Results that arrive after the host stops being active are dropped.
 */
package com.torterio.android.treeknow.ui.forum.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.HotArticle;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

/**
 * 文章数据提供者
 */
public class ArticleData extends BaseData {

    /**
     * A page with fewer rows than this is reported as the last one (isEnd).
     */
    private final int PAGE_SIZE = 10;

    private ArticleDataCallback mCallback;
    private ActivityFragmentActive mActive;
    /**
     * Paging cursor: the id of the smallest article in the latest non-empty page, or -1 before any
     * page loads. It is set only by a non-empty page and reset only by refreshArticles.
     */
    private int mLastId = -1;

    public interface ArticleDataCallback {
        public void onRequestNoData(boolean isAppend);
        public void onRequestFailure(boolean isAppend, BusinessException be);
        public void onRequestSuccess(List<HotArticle> hots, List<Article> articles, boolean isEnd, boolean isAppend);
        public void onNetworkLosted(boolean isAppend);
    }

    public ArticleData(ArticleDataCallback callback, ActivityFragmentActive activity) {
        mCallback = callback;
        mActive = activity;
    }

    /**
     * An anchorId of -1 means no anchor filter. Hot articles are queried only for a non-append
     * request without an anchor, so appended pages and anchor-filtered pages always carry null
     * hots.
     */
    private void requestArticles(final int anchorId, final boolean isAppend) {

        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(isAppend);
            return;
        }

        if (anchorId == -1) {
            if (isAppend) {
                requestNormalArticles(anchorId, null, isAppend);
            } else {
                BmobQuery<HotArticle> query = new BmobQuery<HotArticle>();
                query.findObjects(new FindListener<HotArticle>() {
                    @Override
                    public void done(List<HotArticle> list, BmobException e) {

                        // Stops here once the activity or fragment is gone, so no callback reaches
                        // a UI that no longer exists.
                        if (!mActive.isActive())
                            return;

                        if (e != null) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onRequestFailure(isAppend, new BusinessException(e));
                                }
                            });
                        } else {
                            // The hot list is passed along so both lists reach onRequestSuccess
                            // together. If the hot query fails, the whole refresh ends in
                            // onRequestFailure and no article query runs.
                            requestNormalArticles(anchorId, list, isAppend);
                        }
                    }
                });
            }
        } else {
            requestNormalArticles(anchorId, null, isAppend);
        }
    }

    private void requestNormalArticles(final int anchorId, final List<HotArticle> hots, final boolean isAppend) {

        BmobQuery<Article> query = new BmobQuery<Article>();

        if (anchorId != -1)
            query.addWhereEqualTo("anchor_id", anchorId);

        if (isAppend)
            query.addWhereLessThan("id", mLastId);

        // Descending order plus the id < mLastId filter acts as keyset paging. For example, a page
        // ending at id 31 makes the next append request ids below 31.
        query.order("-id");
        query.setLimit(PAGE_SIZE);

        query.findObjects(new FindListener<Article>() {
            @Override
            public void done(final List<Article> list, BmobException e) {

                if (!mActive.isActive())
                    return;

                if (e != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFailure(isAppend, new BusinessException(e));
                        }
                    });
                } else {
                    // A null list is treated the same as an empty one and reported as
                    // onRequestNoData.
                    final int listSize = list == null ? 0 : list.size();
                    if (list == null || listSize == 0) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onRequestNoData(isAppend);
                            }
                        });
                        return;
                    }

                    // The list is sorted by descending id, so its last element holds the smallest
                    // id, which becomes the next cursor.
                    mLastId = list.get(listSize - 1).getId();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // With 7 rows isEnd is true. With exactly 10 rows it is false, so the
                            // next append may return nothing and report onRequestNoData.
                            mCallback.onRequestSuccess(hots, list, (listSize < PAGE_SIZE), isAppend);
                        }
                    });
                }
            }
        });
    }

    /**
     * The cursor is reset before the request so the first page is not filtered by an older id.
     */
    public void refreshArticles(int anchorId) {
        mLastId = -1;
        requestArticles(anchorId, false);
    }

    public void appendArticles(int anchorId) {
        requestArticles(anchorId, true);
    }
}
