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
    void showRequestRepliesError(boolean isAppend, BusinessException e);
    void showDynamicReplyListView(List<DynamicSecondReply> replies, boolean isLastPage, boolean isAppend);
    /**
     * isList tells loading replies from posting one, and isAppend tells whether a page was being
     * appended.
     */
    void showNoNetworkViews(boolean isList, boolean isAppend);
    void showRequestNoMoreReplies(boolean isAppend);
    void showPostReplyFailureViews(BusinessException e);
    void showUpdateReplyListViews(DynamicSecondReply newReply, int position);
}
