/*
 * Screen-side counterpart of UserDetailsPresenter: one method for each outcome of the relationship
 * query, follow, unfollow and user detail requests, plus showNoNetworkViews for requests skipped
 * for lack of network.
 */
package com.torterio.android.treeknow.ui.user.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.register.model.User;

public interface IUserDetailsView {
    void showRelationshipViews(boolean isFriend, String fid);

    void showQueryRelationshipFailureViews(BusinessException e);

    void showNoNetworkViews();

    void showDeleteFriendSuccessView();

    void showDeleteFriendFailureView(BusinessException e);

    void showAddFriendFailureView(BusinessException e);

    void showAddFriendSuccessView(String fid);

    void showGetUserDetailFailure(BusinessException e);

    void showUserDetailView(User user);

}
