/*
 * Callbacks for a friend list screen: loading friends together with their pinyin sections, an
 * empty list, and deleting or adding a friend. Delete and add successes report a position, and
 * each failure carries a BusinessException.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Friend;
import com.torterio.android.treeknow.ui.forum.model.FriendPinyinBean;

import java.util.List;

public interface IFriendsView {
    void showNoNetworkViews();
    void showFriendErrorView(BusinessException e);
    void showNoFriendView();
    void showFriendListView(List<Friend> friendList, List<FriendPinyinBean> friendSections);
    void showDeleteFriendSuccessView(int pos);
    void showDeleteFriendFailureView(BusinessException e);
    void showAddFriendSuccessView(int position, String objectId);
    void showAddFriendFailureView(BusinessException e);
}
