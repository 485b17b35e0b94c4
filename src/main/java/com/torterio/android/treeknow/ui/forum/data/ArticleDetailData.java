/*
 * Wraps the Bmob calls behind an article detail screen. It loads an article by its numeric id,
 * checks whether the current user has collected it, adds or removes that collection record, and
 * increments the article's watch and praise counters. Each public request first checks the network
 * and calls onNetworkLosted right away when offline. Otherwise it runs an async Bmob operation,
 * ignores the outcome if the host is no longer active, and posts the matching success or failure
 * callback to the UI thread. The collect-status query returns the collection objectId that a later
 * uncollect needs, and collecting returns the new objectId, so callers pass back what the previous
 * callback delivered.
 */
package com.torterio.android.treeknow.ui.forum.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.mine.model.ArticleCollection;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

/**
 * 文章详情帖子
 */
public class ArticleDetailData extends BaseData {

    private ArticleDetailCallback mCallback;
    private ActivityFragmentActive mActive;

    public ArticleDetailData(ArticleDetailCallback callback, ActivityFragmentActive active) {
        mCallback = callback;
        mActive = active;
    }

    public interface ArticleDetailCallback {
        public void onNetworkLosted();

        public void onRequestArticleDetialSuccess(Article article);
        public void onRequestArticleDetailFailure(BusinessException be);

        public void onRequestCollectStatusSuccess(String collectionId, boolean isCollected);
        public void onRequestCollectStatusFailure(BusinessException be);

        public void onCollecArticleSuccess(String collecId);
        public void onCollecArticleFailure(BusinessException be);

        public void onUncollecArticleSuccess();
        public void onUncollecArticleFailure(BusinessException be);

        public void onUpdateArticleWatchNumSuccess();
        public void onUpdateArticleWatchNumFailure(BusinessException be);

        public void onPraiseArticleSuccess();
        public void onPraiseArticleFailure(BusinessException be);
    }

    /**
     * Looks for a collection row matching this article id and the current user. No row reports
     * (null, false); a found row reports its objectId and true. Bmob errors are wrapped whole in
     * BusinessException.
     */
    public void requestArticleCollectStatus(int aid) {

        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }

        // getUser() is dereferenced straight away, so UserManager must hold a user before this is
        // called.
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        BmobQuery<ArticleCollection> query = new BmobQuery<ArticleCollection>();
        query.addWhereEqualTo("aid", aid);
        query.addWhereEqualTo("owner_id", user.getId());
        // Only whether a row exists matters, so one row is enough.
        query.setLimit(1);
        query.findObjects(new FindListener<ArticleCollection>() {
            @Override
            public void done(final List<ArticleCollection> list, BmobException e) {

                if (!mActive.isActive())
                    return;

                if (e == null)  {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (list == null || list.size() <= 0) {
                                mCallback.onRequestCollectStatusSuccess(null, false);
                            } else {
                                mCallback.onRequestCollectStatusSuccess(list.get(0).getObjectId(), true);
                            }
                        }
                    });
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestCollectStatusFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * A Bmob error and an empty result both report the same localized err_get_article_detail
     * message. Unlike the collect-status query, the Bmob error itself is not passed on.
     */
    public void requestArticleDetail(int articleId) {

        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }

        BmobQuery<Article> query = new BmobQuery<Article>();
        query.addWhereEqualTo("id", articleId);
        query.findObjects(new FindListener<Article>() {
            @Override
            public void done(final List<Article> list, BmobException e) {

                if (!mActive.isActive())
                    return;

                if (e == null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (list == null || list.size() <= 0) {
                                BusinessException be = new BusinessException();
                                be.setMessage(mActive.getContext().getString(R.string.err_get_article_detail));
                                mCallback.onRequestArticleDetailFailure(be);
                                return;
                            }
                            // Only the first matching row is used.
                            mCallback.onRequestArticleDetialSuccess(list.get(0));
                        }
                    });
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException be = new BusinessException();
                            be.setMessage(mActive.getContext().getString(R.string.err_get_article_detail));
                            mCallback.onRequestArticleDetailFailure(be);
                        }
                    });
                }
            }
        });
    }

    /**
     * isCollected chooses the direction. When true, the collection row is deleted by
     * articleCollectionObjectId, and article is not read. When false, a new row is saved with the
     * article's title, cover, anchor fields and id, the current time, and the current user as
     * owner. The objectId should come from onRequestCollectStatusSuccess or
     * onCollecArticleSuccess.
     */
    public void requestChangeArticleCollectStatus(final Article article, final String articleCollectionObjectId, boolean isCollected) {

        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }

        if (isCollected) {
            ArticleCollection collection = new ArticleCollection();
            // The delete names the row by objectId alone; no other field is set.
            collection.setObjectId(articleCollectionObjectId);
            collection.delete(new UpdateListener() {
                @Override
                public void done(final BmobException e) {

                    if (!mActive.isActive())
                        return;

                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (e == null) {
                                mCallback.onUncollecArticleSuccess();
                            } else {
                                BusinessException be = new BusinessException();
                                be.setMessage(mActive.getContext().getString(R.string.err_uncollect_failure));
                                mCallback.onUncollecArticleFailure(be);
                            }
                        }
                    });
                }
            });
        } else {

            final ArticleCollection collection = new ArticleCollection();
            collection.setTitle(article.getTitle());
            collection.setCover(article.getCover());
            collection.setAnchor_name(article.getAnchor_name());
            // The stored time is the client's clock in epoch milliseconds, not a server time.
            collection.setDatetime(System.currentTimeMillis());
            collection.setAnchor_id(article.getAnchor_id());
            collection.setAid(article.getId());
            // Like the status query, this dereferences the user from UserManager, so a user must
            // be held.
            collection.setOwner_id(UserManager.getInstance(mActive.getContext()).getUser().getId());

            // The String handed to done is the new row's objectId. It goes to
            // onCollecArticleSuccess so a later uncollect can delete that row.
            collection.save(new SaveListener<String>() {
                @Override
                public void done(final String s, BmobException e) {

                    if (!mActive.isActive())
                        return;

                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (e == null) {
                                mCallback.onCollecArticleSuccess(s);
                            } else {
                                BusinessException be = new BusinessException();
                                be.setMessage(mActive.getContext().getString(R.string.err_collect_failure));
                                mCallback.onCollecArticleFailure(be);
                            }
                        }
                    });
                }
            });
        }
    }


    /**
     * Takes the Bmob objectId, not the numeric id used by requestArticleDetail. A blank Article
     * with only the increment set is updated by objectId, so the current count never has to be
     * fetched here.
     */
    public void requestUpdateArticleWatchNum(String articleObjectId) {

        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }

        Article article = new Article();
        article.increment("watch_num");
        article.update(articleObjectId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {

                if (!mActive.isActive())
                    return;

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onUpdateArticleWatchNumSuccess();
                        } else {
                            // Unlike praise and collect failures, this passes the Bmob error
                            // through instead of a localized message.
                            mCallback.onUpdateArticleWatchNumFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Same increment-and-update pattern as the watch count, but applied to praise_num. A failure
     * reports the localized err_praise_article message.
     */
    public void requestPraiseArticle(String articleObjectId) {

        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }

        Article article = new Article();
        article.increment("praise_num");
        article.update(articleObjectId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {

                if (!mActive.isActive())
                    return;

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onPraiseArticleSuccess();
                        } else {
                            BusinessException be = new BusinessException();
                            be.setMessage(mActive.getContext().getString(R.string.err_praise_article));
                            mCallback.onPraiseArticleFailure(be);
                        }
                    }
                });
            }
        });
    }
}
