/*
 * Handles the network side of the user details screen and reports each outcome through the
 * UserDetailCallback given at construction. Friend records link a followed user (uid) to a
 * follower (oid): reuqestFrinedRelationship looks one up, requestChangeRelationship creates or
 * removes one, and requestUserDetail fetches a User by its numeric id. The first two methods
 * return early through onNetworkLosted when AppUtils reports no network. Every listener wraps its
 * callback call in a Runnable passed to runOnUIThread from BaseData, and failures reach the
 * callback as BusinessException.
 */
package com.torterio.android.treeknow.ui.user.data;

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
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

public class UserDetailsData extends BaseData {
    /**
     * Results of the three request methods; the presenter implements this and forwards each call
     * to the view. onNetworkLosted is shared by both relationship methods.
     */
    public interface UserDetailCallback{
        void onRequestRelationshipSuccess(boolean isFriend, String fid);

        void onRequestRelationshipFailure(BusinessException e);

        void onNetworkLosted();

        void onDeleteFriendSuccess();

        void onDeleteFriendFailure(BusinessException e);

        void onAddFriendFailure(BusinessException e);

        void onAddFriendSuccess(String objectId);

        void onRequestUserDetailSuccess(User user);

        void onRequestUserDetailFailure(BusinessException e);
    }

    /**
     * Supplies the Context for the network check, the string resources and the current user
     * lookup.
     */
    private ActivityFragmentActive mActive;
    private UserDetailCallback mCallback;

    public UserDetailsData(UserDetailCallback callback, ActivityFragmentActive active){
        this.mCallback = callback;
        this.mActive = active;
    }


    /**
     * send a request to server ,
     *    if user has been followed ，will return objectId via callback
     */
    public void reuqestFrinedRelationship(int oid, int uid){
        // Without network no request is started and no other callback fires for this call.
        if(!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted();
            return;
        }

        BmobQuery<Friend> query = new BmobQuery<>();
        // Both ids must match, so a hit means user oid has a Friend record for user uid; the
        // presenter passes the logged-in user's id as oid.
        query.addWhereEqualTo("uid", uid);
        query.addWhereEqualTo("oid", oid);
        // Only existence matters, so one row is enough; its objectId is returned so that a later
        // unfollow can delete that exact record.
        query.setLimit(1);
        query.findObjects(new FindListener<Friend>() {
            @Override
            public void done(final List<Friend> list, final BmobException e) {
                if(e == null){
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty list is a normal answer meaning not followed, and is
                            // reported as success with a null id rather than as a failure.
                            if(list != null && list.size() > 0){
                                mCallback.onRequestRelationshipSuccess(true,
                                        list.get(0).getObjectId());
                            }
                            else{
                                mCallback.onRequestRelationshipSuccess(false, null);
                            }
                        }
                    });
                }
                else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // This failure wraps the Bmob error itself.
                            mCallback.onRequestRelationshipFailure(new BusinessException(e));
                        }
                    });

                }
            }
        });
    }

    /**
     * @param isFriend whether the user is already followed; if so the friend record
     *                 is deleted, otherwise a new one is saved
     */
    public void requestChangeRelationship(boolean isFriend, String objectId, User user){
        if(!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted();
            return;
        }

        if(!isFriend) {
            // Not followed yet: a new Friend is built that copies the viewed user's nickname, sign
            // and head image, so the record carries that profile alongside the two ids.
            Friend friend = new Friend();
            friend.setUid(user.getId());
            friend.setNickname(user.getNickname());
            friend.setSign(user.getSign());
            // The follower side is the logged-in user taken from UserManager.
            friend.setOid(UserManager.getInstance(mActive.getContext()).getUser().getId());
            friend.setHeadimg(user.getHeadimg());
            // On success the server-assigned objectId s is handed to onAddFriendSuccess, and the
            // caller keeps it to delete this record later.
            friend.save(new SaveListener<String>() {
                @Override
                public void done(final String s, final BmobException e) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if(e != null){
                                // The Bmob error is dropped; the failure carries only the fixed
                                // err_add_friend_failure text.
                                BusinessException exception = new BusinessException();
                                exception.setMessage(mActive.getContext().getString(R.string.err_add_friend_failure));
                                mCallback.onAddFriendFailure(exception);
                            }
                            else {
                                mCallback.onAddFriendSuccess(s);
                            }
                        }
                    });

                }
            });
        }
        else{
            // Only the objectId is set, and delete targets the record by that id, so it must be a
            // value from a relationship query or an add success.
            Friend friend = new Friend();
            friend.setObjectId(objectId);
            friend.delete(new UpdateListener() {
                @Override
                public void done(final BmobException e) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if(e != null){
                                BusinessException exception = new BusinessException();
                                exception.setMessage(mActive.getContext().getString(R.string.err_delete_friend_failure));
                                mCallback.onDeleteFriendFailure(exception);
                            }
                            else {
                                mCallback.onDeleteFriendSuccess();
                            }
                        }
                    });

                }
            });
        }
    }

    /**
     * request user details
     */
    public void requestUserDetail(int uid){
        // Looks the user up by the numeric id column, not by Bmob objectId.
        BmobQuery<User> query = new BmobQuery<>();
        query.addWhereEqualTo("id", uid);
        query.setLimit(1);
        query.findObjects(new FindListener<User>() {
            @Override
            public void done(final List<User> list, final BmobException e) {
                if(e == null){
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // No match becomes a failure with err_user_not_existed, distinct from
                            // the request error below.
                            if(list != null && list.size() > 0){
                                mCallback.onRequestUserDetailSuccess(list.get(0));
                            }
                            else{
                                BusinessException exception = new BusinessException();
                                exception.setMessage(mActive.getContext().getString(R.string.err_user_not_existed));
                                mCallback.onRequestUserDetailFailure(exception);
                            }
                        }
                    });

                }
                else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // As with add and delete, the Bmob error is replaced by a fixed
                            // message.
                            BusinessException exception = new BusinessException();
                            exception.setMessage(mActive.getContext().getString(R.string.err_get_user_detail_failure));
                            mCallback.onRequestUserDetailFailure(exception);
                        }
                    });

                }

            }
        });

    }

}
