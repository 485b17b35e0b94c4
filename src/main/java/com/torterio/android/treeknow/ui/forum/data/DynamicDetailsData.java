/*
 * Loads the first-level replies of one forum post page by page, and sends praises, replies and
 * nested replies for it through Bmob. Each outcome is reported through a
 * DynamicDetailsDataCallback. Each public request first checks the network with AppUtils; if there
 * is none, it calls onNetworkLosted at once on the caller's thread and stops. Bmob listener
 * results are posted with runOnUIThread, and most listeners first drop them when mActive is no
 * longer active. The praise and reply flows are chains: raise a counter on the server, then read
 * the counter back and report it, falling back to the old value plus one. mLastId holds paging
 * state from one list request to the next.
 */
package com.torterio.android.treeknow.ui.forum.data;

import android.text.TextUtils;

import cn.bmob.v3.BmobBatch;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;
import com.torterio.android.treeknow.ui.forum.model.DynamicSecondReply;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailsData extends BaseData
{
    private DynamicDetailsDataCallback mCallback;
    /**
     * Supplies the Context for network checks, string resources and the current user, and isActive
     * tells the listeners whether to discard a late result.
     */
    private ActivityFragmentActive mActive;
    /**
     * Largest page a list request asks for; a page shorter than this is reported as the last one.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Id of the oldest reply loaded so far, which is the lower edge for the next append. It stays
     * -1 until a non-empty page arrives.
     */
    private int mLastId = -1;


    public DynamicDetailsData(DynamicDetailsDataCallback callback, ActivityFragmentActive active)
    {
        this.mCallback = callback;
        this.mActive = active;
    }
    /**
     * Queries the DynamicReply rows of post did, newest first by descending id, with keyset
     * paging. Example: the first call returns ids 50 to 41, so mLastId becomes 41; the next append
     * asks for ids below 41.
     */
    public void requestDynamicReplies(int did, int rid, final boolean isAppend)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            mCallback.onNetworkLosted(isAppend);
            return;
        }
        BmobQuery<DynamicReply> query = new BmobQuery<>();
        query.addWhereEqualTo("did", did);
        // A non-append call has no id bound, so it starts again from the newest reply, as a
        // refresh.
        if (isAppend)
        {
            query.addWhereLessThan("id", mLastId);
        }
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<DynamicReply>() {
            @Override
            public void done(final List<DynamicReply> list, final BmobException e)
            {
                // If the screen went inactive while the query ran, the result is dropped and no
                // callback fires.
                if (!mActive.isActive())     return;
                if (e != null)
                {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            mCallback.onRequestFailure(isAppend, new BusinessException(e));
                        }
                    });
                }
                else
                {
                    final int len = list.size();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (list == null || len == 0)
                            {
                                mCallback.onRequestNoData(isAppend);
                            }
                            else
                            {
                                // The last element has the smallest id because of the "-id" order,
                                // so it becomes the bound for the next append.
                                mLastId = list.get(len - 1).getId();
                                // Example: 7 rows against a PAGE_SIZE of 10 gives isLastPage true.
                                // A full page of exactly 10 reports false, and a later append then
                                // ends in onRequestNoData.
                                mCallback.onRequestSuccess(list, len < PAGE_SIZE, isAppend);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Raises praise_amount on the server and, on success, reads the stored count back so the
     * caller gets the current total for the item at position.
     */
    public void requestPraiseDynamic(final Dynamic dynamic, final int position)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            mCallback.onNetworkLosted(false);
            return;
        }
        // increment asks the server to add one to praise_amount, rather than writing back a value
        // computed on the device.
        dynamic.increment("praise_amount");
        dynamic.update(new UpdateListener() {
            @Override
            public void done(final BmobException e)
            {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (e != null)
                        {
                            // The user sees a fixed message from resources, not the Bmob error
                            // text.
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_praise_dynamic_failure));
                            mCallback.onPraiseDynamicFailure(exception);
                        }
                        else
                        {
                            // The local praise_amount is passed only as a fallback in case the
                            // read-back fails.
                            requestLastestPraiseAmount(dynamic.getId(), dynamic.getPraise_amount(), position);
                        }
                    }
                });
            }
        });
    }
    /**
     * Reads only the praise_amount column of the post whose id is did. Example: the local count is
     * 4. A failed or empty read reports 5; a good read reports the stored value, which can include
     * praises from other users.
     */
    private void requestLastestPraiseAmount(int did, final int oldNum, final int position)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            mCallback.onNetworkLosted(false);
            return;
        }
        BmobQuery<Dynamic> query = new BmobQuery<>();
        query.addWhereEqualTo("id", did);
        query.addQueryKeys("praise_amount");
        query.findObjects(new FindListener<Dynamic>() {
            @Override
            public void done(final List<Dynamic> list, BmobException e)
            {
                if (!mActive.isActive())     return;
                if (e != null)
                {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // The increment has already succeeded, so a failed read still reports
                            // success, with the estimated count.
                            mCallback.onPraiseDynamicSuccess(position, oldNum + 1);
                        }
                    });
                }
                else
                {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (list == null || list.size() == 0)
                            {
                                mCallback.onPraiseDynamicSuccess(position, oldNum + 1);
                            }
                            else
                            {
                                mCallback.onPraiseDynamicSuccess(position, list.get(0).getPraise_amount());
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves a new reply from the current user to the post. On success, the chain is queryReplyId,
     * then requestUpdateDynamicReplyAmount, then requestLastestReplyAmount, which ends in
     * onReplyDynamicSuccess.
     */
    public void requestReplyPost(final Dynamic dynamic, final int position, String content)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            mCallback.onNetworkLosted(false);
            return;
        }
        // The author fields of the reply are copied from the user that UserManager holds.
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        final DynamicReply reply = new DynamicReply();
        reply.setFrom_uid(user.getId());
        reply.setFrom_head(user.getHeadimg());
        reply.setForm_name(user.getNickname());
        reply.setDatetime(System.currentTimeMillis());
        reply.setContent(content);
        reply.setDid(dynamic.getId());
        // A new reply starts with read set to false.
        reply.setRead(false);
        reply.save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e)
            {
                if (!mActive.isActive())     return;
                if (e == null)
                {
                    // Gives the local reply the objectId returned by the save, and then its
                    // numeric id, before it is handed to the callback.
                    reply.setObjectId(id);
                    queryReplyId(reply, dynamic, position);
                }
                else
                {
                    // Only a failed save reaches this branch. Later steps of the chain report
                    // success even if they fail, because the reply is stored by then.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_reply_dynamic_failure));
                            mCallback.onReplyDynamicFailure(exception);
                        }
                    });
                }
            }
        });
    }

    /**
     * Fetches only the "id" column of the reply just saved, matched by objectId. The count update
     * runs only after the save succeeds. It is a separate request, so the saved reply remains even
     * if the count update fails.
     */
    private void queryReplyId(final DynamicReply reply, final Dynamic dynamic, final int position)
    {
        BmobQuery<DynamicReply> query = new BmobQuery<>();
        query.addQueryKeys("id");
        query.addWhereEqualTo("objectId", reply.getObjectId());
        query.setLimit(1);
        query.findObjects(new FindListener<DynamicReply>() {
            @Override
            public void done(List<DynamicReply> list, BmobException e)
            {
                // If this query fails, the reply keeps whatever id it had, but the chain still
                // goes on to the count update.
                if (e == null)
                {
                    reply.setId(list.get(0).getId());
                }
                requestUpdateDynamicReplyAmount(reply, dynamic, position);
            }
        });
    }

    /**
     * Posts a nested reply under reply in one Bmob batch. The batch inserts the
     * DynamicSecondReply, rewrites the parent reply's snapshot and adds one to the post's
     * reply_amount. toName, toHead and toUid describe the user being answered.
     */
    public void requestRReplyPost(String toName, String toHead, int toUid, final Dynamic dynamic, final DynamicReply reply, int position, String content)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            mCallback.onNetworkLosted(false);
            return;
        }
        BmobBatch batch = new BmobBatch();
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        List<BmobObject> listInsert = new ArrayList<>();
        final DynamicSecondReply dSReply = new DynamicSecondReply();
        dSReply.setFrom_name(user.getNickname());
        dSReply.setFrom_head(user.getHeadimg());
        dSReply.setFrom_uid(user.getId());
        dSReply.setTo_name(toName);
        dSReply.setTo_head(toHead);
        dSReply.setTo_uid(toUid);
        dSReply.setContent(content);
        // rid links the nested reply to the parent's numeric id, and did links it to the post,
        // which are the two columns that nested-reply lists filter on.
        dSReply.setRid(reply.getId());
        dSReply.setDid(reply.getDid());
        dSReply.setDatetime(System.currentTimeMillis());
        listInsert.add(dSReply);
        batch.insertBatch(listInsert);
        List<BmobObject> listUpdate = new ArrayList<>();
        // The snapshot is a JSON array string of recent nested replies kept on the parent reply,
        // newest first and at most five entries long.
        String snapshot = reply.getReply_snapshot();
        JSONObject jsonSnapshot = new JSONObject();
        jsonSnapshot.put("from_uid", user.getId());
        jsonSnapshot.put("from_name", user.getNickname());
        jsonSnapshot.put("from_head", user.getHeadimg());
        jsonSnapshot.put("to_uid", toUid);
        jsonSnapshot.put("to_name", toName);
        jsonSnapshot.put("to_head", toHead);
        jsonSnapshot.put("content", content);
        JSONArray jsonArray;
        if (TextUtils.isEmpty(snapshot))
        {
            jsonArray = new JSONArray();
            jsonArray.add(jsonSnapshot);
        }
        else
        {
            jsonArray = JSON.parseArray(snapshot);
            // Example: a full list [e,d,c,b,a] loses a, then gets f at the front, giving
            // [f,e,d,c,b]. A list shorter than five only grows by one.
            if (jsonArray.size() >= 5)
            {
                jsonArray.remove(jsonArray.size() - 1);
            }
            jsonArray.add(0, jsonSnapshot);
        }
        // The update object is built from the objectId and the new snapshot alone, so the
        // passed-in reply itself is not added to the batch.
        DynamicReply dReplyUpdate = new DynamicReply();
        dReplyUpdate.setObjectId(reply.getObjectId());
        dReplyUpdate.setReply_snapshot(jsonArray.toJSONString());
        // The caller's reply holds the new snapshot before the batch runs; on success that string
        // is what onRReplyDynamicSuccess receives.
        reply.setReply_snapshot(dReplyUpdate.getReply_snapshot());
        listUpdate.add(dReplyUpdate);
        // A separate Dynamic that carries only the objectId and the reply_amount increment stands
        // for the post in the batch.
        Dynamic dynamicUpdate = new Dynamic();
        dynamicUpdate.setObjectId(dynamic.getObjectId());
        dynamicUpdate.increment("reply_amount");
        listUpdate.add(dynamicUpdate);
        batch.updateBatch(listUpdate);
        // The insert and both updates are reported as one result. The error decides between
        // success and failure, and the per-item BatchResult list is not read.
        batch.doBatch(new QueryListListener<BatchResult>() {
            @Override
            public void done(final List<BatchResult> list, final BmobException e)
            {
                if (!mActive.isActive())     return;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (e == null)
                        {
                            mCallback.onRReplyDynamicSuccess(reply.getReply_snapshot(), position);
                        }
                        else
                        {
                            mCallback.onRReplyDynamicFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }


    /**
     * Adds one to reply_amount on the passed post. A null count counts as 0. Example: a null count
     * with a failed update reports 1. A successful update goes on to read the stored count.
     */
    private void requestUpdateDynamicReplyAmount(final DynamicReply reply, final Dynamic dynamic, final int position)
    {
        dynamic.increment("reply_amount");
        dynamic.update(new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive())     return;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (e != null)
                        {
                            // The reply is already saved, so a failed counter update is still
                            // reported as a successful reply, with the local count plus one.
                            mCallback.onReplyDynamicSuccess(reply, position,
                                    (dynamic.getReply_amount() == null ? 0 : dynamic.getReply_amount()) + 1);
                        }
                        else
                        {
                            // The local count is passed without adding one;
                            // requestLastestReplyAmount adds the one only in its fallback
                            // branches.
                            requestLastestReplyAmount(reply, dynamic.getId(),
                                    dynamic.getReply_amount() == null ? 0 : dynamic.getReply_amount(), position);
                        }
                    }
                });
            }
        });
    }
    /**
     * Reads back only reply_amount for post did. Every branch ends in onReplyDynamicSuccess: with
     * the stored value when a row comes back, otherwise with oldNum + 1. Example: oldNum 3 and a
     * failed query report 4.
     */
    private void requestLastestReplyAmount(final DynamicReply reply, int did, final int oldNum, final int position)
    {
        BmobQuery<Dynamic> query = new BmobQuery<>();
        query.addWhereEqualTo("id", did);
        query.addQueryKeys("reply_amount");
        query.findObjects(new FindListener<Dynamic>() {
            @Override
            public void done(final List<Dynamic> list, final BmobException e) {
                if (!mActive.isActive())     return;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        if (e == null)
                        {
                            if (list == null || list.size() == 0)
                            {
                                mCallback.onReplyDynamicSuccess(reply, position, oldNum + 1);
                            }
                            else
                            {
                                mCallback.onReplyDynamicSuccess(reply, position, list.get(0).getReply_amount());
                            }
                        }
                        else
                        {
                            mCallback.onReplyDynamicSuccess(reply, position, oldNum + 1);
                        }
                    }
                });
            }
        });
    }

    /**
     * isAppend tells the receiver whether a result belongs to a first load or refresh, or to an
     * append. Every method except onNetworkLosted is invoked from runOnUIThread.
     */
    public interface DynamicDetailsDataCallback
    {
        /**
         * isLastPage is true when the page held fewer than PAGE_SIZE rows.
         */
        void onRequestSuccess(List<DynamicReply> list, boolean isLastPage, boolean isAppend);
        void onRequestNoData(boolean isAppend);
        void onRequestFailure(boolean isAppend, BusinessException e);
        void onNetworkLosted(boolean isAppend);
        void onPraiseDynamicFailure(BusinessException e);
        void onPraiseDynamicSuccess(int position, int praiseNum);
        void onReplyDynamicFailure(BusinessException e);
        /**
         * replyNum is the server's count when the read-back worked, otherwise the local count plus
         * one.
         */
        void onReplyDynamicSuccess(DynamicReply reply, int position, int replyNum);
        void onRReplyDynamicFailure(BusinessException e);
        /**
         * replySnapshot is the updated JSON array string, at most five entries long.
         */
        void onRReplyDynamicSuccess(String replySnapshot, int position);
    }
}
