package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.DynamicSecondReply;

import java.util.List;

/**
 * 动态评论界面View
 * 提供展示动态评论界面信息的方法
 *
 */
public interface IDynamicReplyView {
    void showRequestRepliesError(boolean isNewQuery, BusinessException e);
    void showDynamicReplyListView(List<DynamicSecondReply> replies, boolean isNewQuery, boolean hasMore);
    /**
     * hasContent tells whether replies are already on screen, in addition to whether the query is
     * new.
     */
    void showNoNetworkViews(boolean isNewQuery, boolean hasContent);
    void showRequestNoMoreReplies(boolean isNewQuery);
    void showPostReplyFailureViews(BusinessException e);
    void showUpdateReplyListViews(DynamicSecondReply newReply, int replyNum);
}
