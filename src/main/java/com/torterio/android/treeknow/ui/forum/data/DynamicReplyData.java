/*
 * Loads the nested replies under one first-level reply page by page, and posts new nested replies,
 * reporting through a DynamicReplyCallback. Paging keeps mLastId between calls and orders by
 * descending id, 20 rows per page. A post is one Bmob batch: it inserts the nested reply, puts it
 * at the front of the parent's snapshot (newest first, at most five), and adds one to the post's
 * reply_amount. Listener results reach the callback with runOnUIThread, and only while mActive is
 * active.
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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

public class DynamicReplyData extends BaseData
{
    private DynamicReplyCallback mCallback;
    private ActivityFragmentActive mActive;
    /**
     * A page shorter than 20 rows is reported as the last one.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Smallest id loaded so far, and the bound for the next append; it stays -1 until a non-empty
     * page arrives.
     */
    private int mLastId = -1;


    public DynamicReplyData(DynamicReplyCallback callback, ActivityFragmentActive active)
    {
        this.mCallback = callback;
        this.mActive = active;
    }

    /**
     * Filters on both the post (did) and the parent reply (rid). Example: the first page holds ids
     * 90 to 71, so mLastId becomes 71 and the next append asks for ids below 71.
     */
    public void requestDynamicReplies(final boolean isAppend, int did, int rid)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            // true as the first argument marks the loss as coming from a list load, not from
            // posting.
            mCallback.onNetworkLosted(true, isAppend);
            return;
        }
        BmobQuery<DynamicSecondReply> query = new BmobQuery<>();
        query.addWhereEqualTo("did", did);
        query.addWhereEqualTo("rid", rid);
        query.order("-id");
        if (isAppend)
        {
            query.addWhereLessThan("id", mLastId);
        }
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<DynamicSecondReply>() {
            @Override
            public void done(final List<DynamicSecondReply> list, final BmobException e)
            {
                // Results that arrive after the screen is gone are discarded without a callback.
                if (!mActive.isActive())     return;
                if (e != null)
                {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            mCallback.onRequestRepliesFailure(isAppend, new BusinessException(e));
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
                                mCallback.onRequestNoReplies(isAppend);
                            }
                            else
                            {
                                // The "-id" order puts the smallest id last, so the last element
                                // sets the next bound.
                                mLastId = list.get(len - 1).getId();
                                mCallback.onRequestRepliesSuccess(list, len < PAGE_SIZE, isAppend);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts a nested reply addressed to the author of toReply, under reply and post dynamic. The
     * caller's reply and dynamic objects go into the update list themselves, so the local reply
     * already holds the new snapshot when the batch runs.
     */
    public void requestSendPostReply(DynamicSecondReply toReply, Dynamic dynamic, DynamicReply reply, final int position, String replyString)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            // Both flags are false because this loss comes from a post, not from a list load.
            mCallback.onNetworkLosted(false, false);
            return;
        }
        BmobBatch batch = new BmobBatch();
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        List<BmobObject> listInsert = new ArrayList<>();
        final DynamicSecondReply dSReply = new DynamicSecondReply();
        dSReply.setFrom_name(user.getNickname());
        dSReply.setFrom_head(user.getHeadimg());
        dSReply.setFrom_uid(user.getId());
        dSReply.setTo_name(toReply.getFrom_name());
        dSReply.setTo_head(toReply.getFrom_head());
        dSReply.setTo_uid(toReply.getFrom_uid());
        dSReply.setContent(replyString);
        dSReply.setRid(reply.getId());
        dSReply.setDid(reply.getDid());
        dSReply.setDatetime(System.currentTimeMillis());
        listInsert.add(dSReply);
        batch.insertBatch(listInsert);
        List<BmobObject> listUpdate = new ArrayList<>();
        // The snapshot is a JSON array string of recent nested replies kept on the parent, newest
        // first.
        String snapshot = reply.getReply_snapshot();
        JSONObject jsonSnapshot = new JSONObject();
        jsonSnapshot.put("from_uid", user.getId());
        jsonSnapshot.put("from_name", user.getNickname());
        jsonSnapshot.put("from_head", user.getHeadimg());
        jsonSnapshot.put("to_uid", toReply.getFrom_uid());
        jsonSnapshot.put("to_name", toReply.getFrom_name());
        jsonSnapshot.put("to_head", toReply.getFrom_head());
        jsonSnapshot.put("content", replyString);
        JSONArray jsonArray;
        if (TextUtils.isEmpty(snapshot))
        {
            jsonArray = new JSONArray();
            jsonArray.add(jsonSnapshot);
        }
        else
        {
            jsonArray = JSON.parseArray(snapshot);
            // Example: a full list [e,d,c,b,a] drops a and puts f in front, giving [f,e,d,c,b].
            if (jsonArray.size() >= 5)
            {
                jsonArray.remove(jsonArray.size() - 1);
            }
            jsonArray.add(0, jsonSnapshot);
        }
        reply.setReply_snapshot(jsonArray.toJSONString());
        listUpdate.add(reply);
        dynamic.increment("reply_amount");
        listUpdate.add(dynamic);
        batch.updateBatch(listUpdate);
        batch.doBatch(new QueryListListener<BatchResult>() {
            @Override
            public void done(final List<BatchResult> list, final BmobException e)
            {
                if (!mActive.isActive())     return;
                if (e == null)
                {
                    // The first BatchResult is taken as the insert's result, because the insert
                    // was queued before the updates; its objectId is given to the local nested
                    // reply.
                    dSReply.setObjectId(list.get(0).getObjectId());
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            mCallback.onRequestPostReplySuccess(dSReply, position);
                        }
                    });
                }
                else
                {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            mCallback.onRequestPostReplyFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }
    
    public interface DynamicReplyCallback
    {
        void onRequestRepliesSuccess(List<DynamicSecondReply> list, boolean isLastPage, boolean isAppend);
        void onRequestNoReplies(boolean isAppend);
        void onRequestRepliesFailure(boolean isAppend, BusinessException e);
        /**
         * isReply tells a list load (true) from a post (false); isAppend matters only for list
         * loads.
         */
        void onNetworkLosted(boolean isReply, boolean isAppend);
        /**
         * position is the value passed into requestSendPostReply, handed back unchanged.
         */
        void onRequestPostReplySuccess(DynamicSecondReply reply, int position);
        void onRequestPostReplyFailure(BusinessException e);
    }
}
