/*
 * Loads one user's forum dynamics from Bmob in pages of ten and lets the user praise or reply to
 * one of them, reporting every outcome through MyDynamicDataCallback. Each request first checks
 * the network and, when it is down, calls onNetworkLosted without contacting the server. Listing
 * keeps a cursor, mLastId, between calls: a first load fetches the newest rows, and an append asks
 * for rows with smaller ids than the last one seen. A reply takes two calls in sequence: save the
 * DynamicReply, then increment the dynamic's reply count, and only the second call reports
 * success. Server results are dropped once mActive is no longer active.
 */
package com.torterio.android.treeknow.ui.mine.data;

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

public class MyDynamicData extends BaseData {
    /**
     * Page size for requestDynamics; a page shorter than this is taken to be the last one.
     */
    private final int PAGE_SIZE = 10;
    private ActivityFragmentActive mActive;
    private MyDynamicDataCallback mCallback;
    /**
     * Id of the last row in the latest non-empty page, which is the smallest id seen because rows
     * come in descending id order; it stays -1 until a page arrives and is overwritten by every
     * later page, whether refresh or append.
     */
    private int mLastId = -1;


    public MyDynamicData(MyDynamicDataCallback callback,
                         ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;
    }

    // 用户动态列表分页查询接口
    public void requestDynamics(int uid, final boolean isAppend) {
        // 判断网络连接是否可用
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(isAppend);
            return;
        }

        BmobQuery<Dynamic> query = new BmobQuery<>();
        query.addWhereEqualTo("uid", uid);
        if (isAppend) {
            // Keyset paging: rows come newest id first, so rows below mLastId form the next page;
            // a refresh leaves the filter off so the cursor starts over.
            query.addWhereLessThan("id", mLastId);
        }
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<Dynamic>() {
            @Override
            public void done(List<Dynamic> list, BmobException e) {
                // Drops the result once the screen behind mActive is gone, so no callback reaches
                // a view that has closed.
                if (!mActive.isActive()) {
                    return;
                }

                if (e != null) {
                    mCallback.onRequestFailure(isAppend, new BusinessException(e));
                } else {
                    if (list == null || list.size() == 0) {
                        mCallback.onRequestNoData(isAppend);
                    } else {
                        int size = list.size();
                        mLastId = list.get(size - 1).getId();
                        // isLastPage is judged from the page size: 7 rows give true, but exactly
                        // 10 rows give false even when nothing is left, and the next append then
                        // ends in onRequestNoData.
                        mCallback.onRequestSuccess(list, size < PAGE_SIZE, isAppend);
                    }
                }
            }
        });
    }

    // 点赞某条动态
    public void requestPraiseDynamic(final Dynamic dynamic, final int position) {
        // 判断网络连接是否可用
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            // Praise and reply are not list loads, so isAppend is reported as false.
            mCallback.onNetworkLosted(false);
            return;
        }

        // Bmob increment records an add-one on praise_amount, which the following update sends to
        // the server.
        dynamic.increment("praise_amount");

        dynamic.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }

                if (e != null) {
                    BusinessException exception = new BusinessException();
                    // The BmobException itself is not passed on; the view only gets a fixed string
                    // resource.
                    exception.setMessage(mActive.getContext().getString(R.string.err_praise_dynamic_failure));
                    mCallback.onPraiseDynamicFailure(exception);
                } else {
                    // The new amount sent to the view is the locally held count plus one, not a
                    // value read back from the server.
                    mCallback.onPraiseDynamicSuccess(position, dynamic.getPraise_amount() + 1);
                }
            }
        });
    }

    // 请求评论动态
    public void requestReplyPost(Dynamic dynamic, final int position, String text) {
        // 判断网络连接是否可用
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(false);
            return;
        }

        // The reply's author fields come from the user stored in UserManager, so this requires a
        // stored user.
        final User mySelf = UserManager.getInstance(mActive.getContext()).getUser();
        final DynamicReply reply = new DynamicReply();
        reply.setFrom_uid(mySelf.getId());
        reply.setFrom_head(mySelf.getHeadimg());
        reply.setForm_name(mySelf.getNickname());
        reply.setDatetime(System.currentTimeMillis());
        reply.setContent(text);
        reply.setDid(dynamic.getId());
        reply.setRead(false);
        // Final copy so the anonymous listener can use the dynamic.
        final Dynamic finalDynamic = dynamic;
        reply.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }

                if (e == null) {
                    // The reply count is raised only after the reply is stored; that second call
                    // is what reports success or failure to the view.
                    requestUpdateDynamicReplyAmount(finalDynamic, position);
                } else {
                    // The failure callback is wrapped in runOnUIThread from BaseData before it
                    // touches the view.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_reply_dynamic_failure));
                            mCallback.onReplyDynamicFailure(exception);
                        }
                    });
                }
            }
        });
    }

    // 评论成功后更新动态的评论数
    private void requestUpdateDynamicReplyAmount(Dynamic dynamic, final int position) {
        final Dynamic finalDynamic = dynamic;
        dynamic.increment("reply_amount");
        dynamic.update(new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // If this update fails, the reply is already saved, yet the view gets
                        // onReplyDynamicFailure with the same message as a failed save.
                        if (e != null) {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_reply_dynamic_failure));
                            mCallback.onReplyDynamicFailure(exception);
                        } else {
                            // Reports the locally held reply count plus one, matching the single
                            // increment above.
                            mCallback.onReplyDynamicSuccess(position, finalDynamic.getReply_amount() + 1);
                        }
                    }
                });

            }
        });
    }


    /**
     * isAppend is echoed back so the view knows whether to replace or extend its list, and
     * position names the row whose count changed.
     */
    public interface MyDynamicDataCallback {

        void onNetworkLosted(boolean isAppend);

        void onRequestSuccess(List<Dynamic> list, boolean isLastPage, boolean isAppend);

        void onRequestFailure(boolean isAppend, BusinessException e);

        void onRequestNoData(boolean isAppend);


        void onPraiseDynamicSuccess(int position, int amount);

        void onPraiseDynamicFailure(BusinessException e);


        void onReplyDynamicSuccess(int position, int amount);

        void onReplyDynamicFailure(BusinessException e);
    }
}
