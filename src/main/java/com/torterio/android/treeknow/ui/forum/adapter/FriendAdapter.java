/*
 * Shows a list of users with a follow or unfollow button per row. Each Friend is wrapped in a
 * FriendItem that carries a mutable isFriend flag. setFriends builds the wrapper list.
 * deleteFriendByPosition, addFriendByPosition and reverseFriendStatus change one item's flag and
 * redraw that row. FriendViewHolder.bindData renders the flag as button text and selected state,
 * and reports follow and row clicks to the optional listener with the bound position, the flag and
 * the Friend.
 */
package com.torterio.android.treeknow.ui.forum.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.forum.model.Friend;
import com.torterio.android.treeknow.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class FriendAdapter extends AbstractCommonAdapter<FriendAdapter.FriendItem> {

    public FriendAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
    }

    /**
     * Replaces mData with a new list holding one FriendItem per friend, each starting as followed.
     * It raises no change notification, and a null argument throws on iteration.
     */
    public void setFriends(List<Friend> friends) {
        mData = new ArrayList();
        for (Friend friend : friends) {
            FriendItem item = new FriendItem(friend);
            mData.add(item);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.item_friend_list, parent, false);
        FriendViewHolder viewHolder = new FriendViewHolder(itemView);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, FriendItem item, int position) {
        FriendViewHolder vh = (FriendViewHolder)holder;
        vh.bindData(position, item);
    }

    public interface OnItemClickedListener {
        void onFollowClicked(int position, boolean isFollowed, Friend friend);
        void onItemClicked(View sharedView, int position, boolean isFollowed, Friend friend);
    }

    private OnItemClickedListener mOnItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        this.mOnItemClickedListener = listener;
    }

    /**
     * Marks the item at that position as not followed and redraws only that row. The position must
     * be within the current list.
     */
    public void deleteFriendByPosition(int position) {
        FriendItem friendItem = mData.get(position);
        friendItem.isFriend = false;
        notifyItemChanged(position);
    }

    /**
     * Marks the item as followed, stores the given object id on its wrapped Friend, and redraws
     * the row.
     */
    public void addFriendByPosition(int position, String objectId) {
        FriendItem friendItem = mData.get(position);
        friendItem.isFriend = true;
        friendItem.friend.setObjectId(objectId);
        notifyItemChanged(position);
    }

    /**
     * Flips the followed flag in place, so two calls restore the original state.
     */
    public void reverseFriendStatus(int position) {
        FriendItem friendItem = mData.get(position);
        friendItem.isFriend = !friendItem.isFriend;
        notifyItemChanged(position);
    }

    private class FriendViewHolder extends RecyclerView.ViewHolder {
        View clickView;
        RoundedImageView headView;
        TextView nameView;
        TextView signView;
        Button followView;

        public FriendViewHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_friend_list_click);
            headView = itemView.findViewById(R.id.item_friend_list_head);
            nameView = itemView.findViewById(R.id.item_friend_list_name);
            signView = itemView.findViewById(R.id.item_friend_list_sign);
            followView = itemView.findViewById(R.id.item_friend_list_follow);
        }

        public void bindData(final int position, final FriendItem item) {
            // Every row gives its avatar the same transition name, "shareView".
            ViewCompat.setTransitionName(headView, "shareView");
            headView.setImageUrl(item.friend.getHeadimg());
            nameView.setText(item.friend.getNickname());
            signView.setText(item.friend.getSign());
            // The text and the selected state both follow isFriend, so the button's look depends
            // on the flag and not on which row view is reused.
            followView.setText(item.isFriend ? R.string.followed : R.string.unfollowed);
            followView.setSelected(item.isFriend);
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickedListener == null) return;
                    // Passes the flag as it was when clicked, so the listener can choose to follow
                    // or unfollow and then call one of the position-based update methods.
                    mOnItemClickedListener.onFollowClicked(position, item.isFriend, item.friend);
                }
            });
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnItemClickedListener == null) return;
                    // The view passed to onItemClicked as the shared view is the clicked row view,
                    // not the avatar.
                    mOnItemClickedListener.onItemClicked(view, position, item.isFriend, item.friend);
                }
            });
        }
    }

    /**
     * Wraps a Friend with a follow flag that defaults to true, so freshly loaded users show as
     * followed until changed.
     */
    class FriendItem {
        boolean isFriend = true;
        Friend friend;

        public FriendItem(Friend friend) {
            this.friend = friend;
        }
    }
}
