/*
 * Loads a user's article collections from Bmob in pages of ten, ordered by descending id, serving
 * both refreshes and load-more. requestCollections filters by owner_id. On an append it also
 * restricts ids to below mLastId, the smallest id of the last non-empty page, which the UI-thread
 * handler records each time such a page arrives. Each callback echoes isAppend so the caller can
 * merge or replace its list. Being offline is reported at once; query results are dropped when the
 * screen is no longer active.
 */
package com.torterio.android.treeknow.ui.mine.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.mine.model.ArticleCollection;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class MyCollectionData extends BaseData {
    /**
     * Serves as the query limit and as the last-page test: fewer rows than this means no further
     * page.
     */
    private final int PAGE_SIZE = 10;
    private MyCollectionDataCallback mCallback;
    private ActivityFragmentActive mActive;

    /**
     * Cursor holding the smallest collection id received so far; -1 before any non-empty page.
     */
    private int mLastId = -1;

    public MyCollectionData(MyCollectionDataCallback callback, ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;
    }

    public void requestCollections(int userId, final boolean isAppend) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(isAppend);
            return;
        }

        BmobQuery<ArticleCollection> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("owner_id", userId);
        // A refresh ignores the cursor and starts again from the highest id; its result then
        // replaces mLastId.
        if (isAppend) bmobQuery.addWhereLessThan("id", mLastId);
        // With ids descending, the final row of a page carries the lowest id, so it becomes the
        // next cursor.
        bmobQuery.order("-id");
        bmobQuery.setLimit(PAGE_SIZE);
        bmobQuery.findObjects(new FindListener<ArticleCollection>() {
            @Override
            public void done(final List<ArticleCollection> collections, final BmobException e) {
                if (!mActive.isActive()) return;

                if (e != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFailure(isAppend, new BusinessException(e));
                        }
                    });
                } else {
                    final int len = collections.size();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (collections != null && len != 0) {
                                // Example: rows with ids 30 down to 21 set mLastId to 21 with
                                // isLastPage false. An append then queries ids below 21; three
                                // rows back would set mLastId to their last id and isLastPage
                                // true.
                                mLastId = collections.get(len - 1).getId();
                                mCallback.onRequestSuccess(collections, len < PAGE_SIZE, isAppend);
                            } else {
                                // Zero rows map to the no-data callback whether this was a refresh
                                // or an append.
                                mCallback.onRequestNoData(isAppend);
                            }
                        }
                    });
                }
            }
        });
    }

    public interface MyCollectionDataCallback {
        void onNetworkLosted(boolean isAppend);

        void onRequestSuccess(List<ArticleCollection> collections, boolean isLastPage, boolean isAppend);

        void onRequestNoData(boolean isAppend);

        void onRequestFailure(boolean isAppend, BusinessException exception);
    }
}
