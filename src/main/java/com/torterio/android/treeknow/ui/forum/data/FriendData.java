/*
 * Loads the friend records owned by one user, and adds or deletes one friend record, reporting
 * every outcome through a FriendsDataCallback. Each request first checks the network and calls
 * onNetworkLosted at once if there is none. Listener results are posted with runOnUIThread, and
 * only while mActive is active. An added record's oid is the current user's id, which is the
 * column requestFriends filters on.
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
import com.torterio.android.treeknow.ui.forum.model.Friend;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class FriendData extends BaseData
{
    private FriendsDataCallback mCallback;
    /**
     * Supplies the Context for network checks, resources and the current user, and isActive
     * decides whether a late result is dropped.
     */
    private ActivityFragmentActive mActive;

    public FriendData(FriendsDataCallback callback, ActivityFragmentActive active)
    {
        this.mCallback = callback;
        this.mActive = active;
    }

    /**
     * Fetches every Friend row whose oid equals the given id, newest first by id. The query sets
     * no limit of its own. An empty or null list goes to onRequestFriendsNoData instead of
     * onRequestFriendsSuccess.
     */
    public void requestFriends(int oid)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            mCallback.onNetworkLosted();
            return;
        }
        BmobQuery<Friend> query = new BmobQuery<>();
        query.addWhereEqualTo("oid", oid);
        query.order("-id");
        query.findObjects(new FindListener<Friend>() {
            @Override
            public void done(final List<Friend> list, final BmobException e)
            {
                if (!mActive.isActive())     return;
                if (e != null)
                {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            mCallback.onRequestFriendsFailure(new BusinessException(e));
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
                                mCallback.onRequestFriendsNoData();
                            }
                            else
                            {
                                mCallback.onRequestFriendsSuccess(list);
                            }
                        }
                    });
                }
            }
        });
    }
    
    /**
     * isDelete chooses the path. Delete removes the row named by the contact's objectId. Add saves
     * a new row with the contact's profile fields and the current user as owner. The position is
     * passed back unchanged, with the new objectId on add.
     */
    public void requestChangeRelationship(final int position, boolean isDelete, Friend constact)
    {
        if (!AppUtils.isNetworkAvalible(mActive.getContext()))
        {
            mCallback.onNetworkLosted();
            return;
        }
        if (isDelete)
        {
            Friend temp = new Friend();
            // A new Friend holding only the objectId is enough to name the row to delete.
            temp.setObjectId(constact.getObjectId());
            temp.delete(new UpdateListener() {
                @Override
                public void done(final BmobException e)
                {
                    if (!mActive.isActive())     return;
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (e != null)
                            {
                                BusinessException exception = new BusinessException();
                                // The failure carries a fixed resource message, not the Bmob
                                // error.
                                exception.setMessage(mActive.getContext().getString(R.string.err_delete_friend_failure));
                                mCallback.onDeleteFriendFailure(exception);
                            }
                            else
                            {
                                mCallback.onDeleteFriendSuccess(position);
                            }
                        }
                    });
                }
            });
        }
        else
        {
            Friend temp = new Friend();
            temp.setUid(constact.getUid());
            temp.setNickname(constact.getNickname());
            temp.setSign(constact.getSign());
            temp.setHeadimg(constact.getHeadimg());
            // The owner is the logged-in user, so the new row appears in that user's
            // requestFriends results.
            temp.setOid(UserManager.getInstance(mActive.getContext()).getUser().getId());
            temp.save(new SaveListener<String>() {
                @Override
                public void done(final String id, final BmobException e)
                {
                    if (!mActive.isActive())     return;
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            if (e != null)
                            {
                                BusinessException exception = new BusinessException();
                                exception.setMessage(mActive.getContext().getString(R.string.err_add_friend_failure));
                                mCallback.onAddFriendFailure(exception);
                            }
                            else
                            {
                                // id is the objectId the save returned for the new row.
                                mCallback.onAddFriendSuccess(position, id);
                            }
                        }
                    });
                }
            });
        }
    }
    
    /**
     * Every method except onNetworkLosted is invoked from runOnUIThread; onNetworkLosted runs on
     * the thread that made the request.
     */
    public interface FriendsDataCallback
    {
        void onRequestFriendsSuccess(List<Friend> list);
        void onRequestFriendsNoData();
        void onRequestFriendsFailure(BusinessException e);
        void onNetworkLosted();
        void onDeleteFriendFailure(BusinessException e);
        void onDeleteFriendSuccess(int position);
        void onAddFriendFailure(BusinessException e);
        void onAddFriendSuccess(int position, String id);
    }
}
