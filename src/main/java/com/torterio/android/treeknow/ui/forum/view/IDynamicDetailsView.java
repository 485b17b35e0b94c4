/*
 * Callbacks for one dynamic's detail screen: paged loading of its replies, replying to it,
 * replying to a reply, and praising. Most success callbacks carry a position together with a new
 * reply or praise count. Failures carry a BusinessException, and the paging callbacks take
 * isNewQuery.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;

import java.util.List;

public interface IDynamicDetailsView {
    void showRequestDynamicReplyError(boolean isNewQuery, BusinessException e);
    void showDynamicReplyListView(List<DynamicReply> replies, boolean isNewQuery, boolean hasMore);
    void showNoNetworkViews(boolean isNewQuery);
    void showRequestNoMoreDynamics(boolean isNewQuery);
    void showReplyDynamicFailureViews(BusinessException e);
    void showReplyDynamicSuccessViews(DynamicReply reply, int position, int replyNum);
    void showRReplyDynamicFailureViews(BusinessException e);
    void showRReplyDynamicSuccessViews(String replyName, int replyRid);
    void showPraiseDynamicFailureViews(BusinessException e);
    void showPraiseDynamicSuccessViews(int position, int praiseNum);
}
