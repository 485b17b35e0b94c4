/*
 * Loads a given user's articles from Bmob in pages of ten, highest id first, for both first loads
 * and load-more. requestArticles filters by anchor_id. When appending, it also keeps only ids
 * below mLastId, the smallest id of the last non-empty page received, and that cursor is updated
 * on the UI thread each time such a page arrives. Every outcome carries isAppend back, so the
 * caller can tell a refresh from an appended page. Being offline is reported at once; other
 * outcomes are delivered only while the screen is active.
 */
package com.torterio.android.treeknow.ui.mine.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class MyArticleData extends BaseData {
    /**
     * Used both as the query limit and to detect the last page: a page shorter than this has
     * nothing after it.
     */
    private final int PAGE_SIZE = 10;
    private MyArticleDataCallback mCallback;
    private ActivityFragmentActive mActive;

    /**
     * Id of the oldest article seen so far; -1 until the first non-empty page arrives.
     */
    private int mLastId = -1;

    public MyArticleData(MyArticleDataCallback callback, ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;
    }

    public void requestArticles(int userId, final boolean isAppend) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(isAppend);
            return;
        }

        BmobQuery<Article> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("anchor_id", userId);
        // Only appends use the cursor. A fresh load starts from the newest article, and its result
        // overwrites mLastId.
        if (isAppend) {
            bmobQuery.addWhereLessThan("id", mLastId);
        }
        // Descending id order makes the last item of each page the smallest id, which is why that
        // item becomes the cursor.
        bmobQuery.order("-id");
        bmobQuery.setLimit(PAGE_SIZE);
        bmobQuery.findObjects(new FindListener<Article>() {
            @Override
            public void done(final List<Article> articles, final BmobException e) {
                if (!mActive.isActive()) return;

                if (e != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFailure(isAppend, new BusinessException(e));
                        }
                    });
                } else {
                    final int len = articles.size();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (articles != null && len != 0) {
                                // Example: a page with ids 58 down to 49 sets mLastId to 49, and
                                // isLast is false because 10 is not below 10. The next append asks
                                // for ids below 49; if four come back, isLast is true.
                                mLastId = articles.get(len - 1).getId();
                                mCallback.onRequestSuccess(articles, len < PAGE_SIZE, isAppend);
                            } else {
                                // An empty page is reported as no data, both for a first load and
                                // for an append past the end.
                                mCallback.onRequestNoData(isAppend);
                            }
                        }
                    });
                }
            }
        });
    }

    public interface MyArticleDataCallback {
        void onNetworkLosted(boolean isAppend);

        void onRequestSuccess(List<Article> articles, boolean isLast, boolean isAppend);

        void onRequestNoData(boolean isAppend);

        void onRequestFailure(boolean isAppend, BusinessException exception);
    }
}
