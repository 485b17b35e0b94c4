/*
 * Callbacks for a paged list of dynamics that also supports replying to an item and praising it.
 * Reply and praise successes name the item's position and its new count. The no-network callback
 * gets an extra hasContent flag beside isNewQuery.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;

import java.util.List;

public interface IDynamicView {
    void showRequestDynamicsError(boolean isNewQuery, BusinessException e);
    void showDynamicsListView(List<Dynamic> dynamics, boolean isNewQuery, boolean hasMore);
    void showNoNetworkViews(boolean isNewQuery, boolean hasContent);
    void showRequestNoMoreArticles(boolean isNewQuery);
    void showReplyDynamicFailureViews(BusinessException e);
    void showReplyDynamicSuccessViews(int position, int replyNum);
    void showPraiseDynamicFailureViews(BusinessException e);
    void showPraiseDynamicSuccessViews(int position, int praiseNum);
}
