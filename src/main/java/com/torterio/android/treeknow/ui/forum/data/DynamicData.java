/*
 * Loads pages of dynamics from Bmob, newest first and optionally for one user, and handles
 * praising and replying to a single dynamic. Paging is keyset based: mLastId holds the smallest id
 * of the last page received, and append requests ask only for ids below it. A reply is first saved
 * as a DynamicReply and then the dynamic's reply counter is incremented. Praise and reply results
 * are returned with the list position of the dynamic so the caller can update that row.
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
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class DynamicData extends BaseData {

    private DynamicDataCallback mCallback;
    private ActivityFragmentActive mActive;

    /**
     * A page shorter than this tells the caller that the end of the list has been reached.
     */
    private final int PAGE_SIZE = 10;
    /**
     * -1 until a page has been loaded; a refresh sets it back to -1.
     */
    private int mLastId = -1;

    public DynamicData(DynamicDataCallback callback, ActivityFragmentActive activity) {
        this.mCallback = callback;
        this.mActive = activity;
    }

    /**
     * uid -1 means no user filter. isAppend is passed back through every callback so the caller
     * knows whether to replace the list or extend it.
     */
    private void requestDynamics(int uid, final boolean isAppend) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(true, isAppend);
            return;
        }
        BmobQuery<Dynamic> bmobQuery = new BmobQuery<>();
        if (uid != -1) {
            bmobQuery.addWhereEqualTo("uid", uid);
        }
        if (isAppend) {
            // Example: if the previous page ended at id 41, this page holds the ten highest ids
            // below 41.
            bmobQuery.addWhereLessThan("id", mLastId);
        }
        bmobQuery.order("-id");
        bmobQuery.setLimit(PAGE_SIZE);
        bmobQuery.findObjects(new FindListener<Dynamic>() {
            @Override
            public void done(List<Dynamic> list, BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                if (e != null) {// 请求失败回调
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFailure(isAppend, new BusinessException(e));
                        }
                    });
                } else {// 请求成功回调
                    // A null list is handled the same as an empty one.
                    final int len = list == null ? 0 : list.size();
                    if (list == null || len == 0) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onRequestNoData(isAppend);
                            }
                        });
                    } else {
                        // Results are sorted by descending id, so the last element has the
                        // smallest id; ids 50 to 41 leave mLastId at 41.
                        mLastId = list.get(len - 1).getId();
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // Example: 7 results give arriveLast true. A full page of 10 gives
                                // false even if no more rows exist, in which case the next append
                                // ends in onRequestNoData.
                                mCallback.onRequestSuccess(list, len < PAGE_SIZE, isAppend);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 刷新请求论坛数据
     */
    public void refreshDynamics(int uid) {
        mLastId = -1;
        requestDynamics(uid, false);
    }

    /**
     * 加载更多动态
     */
    public void appendDynamics(int uid) {
        // If nothing has been loaded yet, mLastId is -1 and the query asks for ids below -1.
        requestDynamics(uid, true);
    }

    /**
     * increment asks the server to add one to the stored counter. The count reported on success is
     * the locally held praise_amount plus one, so 4 becomes 5.
     */
    public void requestPraiseDynamic(final Dynamic dynamic, final int position) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            // Loss of network during a praise or reply is reported without a dialog and as a
            // non-append request.
            mCallback.onNetworkLosted(false, false);
            return;
        }
        dynamic.increment("praise_amount");
        dynamic.update(new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onPraiseDynamicSuccess(position,
                                    dynamic.getPraise_amount() + 1);
                        } else {
                            BusinessException exception =
                                    new BusinessException();
                            exception.setMessage(
                                    mActive.getContext().getString(R.string.err_praise_dynamic_failure));
                            mCallback.onPraiseDynamicFailure(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds a reply from the logged-in user, links it through did to the dynamic's numeric id and
     * marks it unread. The reply counter is incremented only after the reply has been saved.
     */
    public void requestReplyPost(final Dynamic dynamic, final int position, String content) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(false, false);
            return;
        }
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        DynamicReply reply = new DynamicReply();
        reply.setFrom_uid(user.getId());
        reply.setFrom_head(user.getHeadimg());
        reply.setForm_name(user.getNickname());
        reply.setDatetime(System.currentTimeMillis());
        reply.setContent(content);
        reply.setDid(dynamic.getId());
        reply.setRead(false);
        reply.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            requestUpdateDynamicReplyAmount(dynamic, position);
                        } else {
                            BusinessException exception =
                                    new BusinessException();
                            exception.setMessage(
                                    mActive.getContext().getString(R.string.err_reply_dynamic_failure));
                            mCallback.onReplyDynamicFailure(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * A null reply_amount counts as 0, so the reported value becomes 1. This listener calls the
     * callback directly instead of posting it with runOnUIThread.
     */
    private void requestUpdateDynamicReplyAmount(final Dynamic dynamic, final int position) {
        dynamic.increment("reply_amount");
        dynamic.update(new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                if (e == null) {
                    mCallback.onReplyDynamicSuccess(position,
                            (dynamic.getReply_amount() == null ? 0 : dynamic.getReply_amount()) + 1);
                } else {
                    BusinessException exception =
                            new BusinessException();
                    exception.setMessage(
                            mActive.getContext().getString(R.string.err_reply_dynamic_failure));
                    mCallback.onReplyDynamicFailure(exception);
                }
            }
        });
    }

    /**
     * The list callbacks carry isAppend, and the praise and reply callbacks carry the row position
     * together with its new count.
     */
    public interface DynamicDataCallback {
        void onRequestSuccess(List<Dynamic> list, boolean arriveLast, boolean isAppend);
        void onRequestNoData(boolean isAppend);
        void onRequestFailure(boolean isAppend, BusinessException e);
        void onNetworkLosted(boolean showDialog, boolean isAppend);
        void onPraiseDynamicSuccess(int position, int praise_amount);
        void onPraiseDynamicFailure(BusinessException e);
        void onReplyDynamicSuccess(int position, int reply_amount);
        void onReplyDynamicFailure(BusinessException e);
    }
}
