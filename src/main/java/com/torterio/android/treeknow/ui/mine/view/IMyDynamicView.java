/*
 * Callbacks for the user's own post list. The list outcomes carry a flag for appending. The praise
 * and reply outcomes carry a row position and an update value instead, so the view can change one
 * row without reloading the list. Failures in both groups come with the BusinessException.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;

import java.util.List;

/**
 * MyDynamicActivity's View
 */

public interface IMyDynamicView {

    /**
     * List callbacks carry isAppend so the view can tell a refresh from loading more.
     */
    void showNoNetworkViews(boolean isAppend);

    void showRequestDynamicsError(boolean isAppend, BusinessException exception);

    void showPraiseDynamicFailureViews(BusinessException e);

    void showPraiseDynamicSuccessViews(int position, int update);

    void showRequestNoMoreDynamics(boolean isAppend);

    void showDynamicsListView(List<Dynamic> dynamics, boolean isLastPage, boolean isAppend);

    void showReplyDynamicFailureViews(BusinessException e);

    void showReplyDynamicSuccessViews(int position, int update);
}
