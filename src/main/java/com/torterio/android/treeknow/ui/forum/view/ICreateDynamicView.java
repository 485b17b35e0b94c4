/*
 * Outcomes of posting a dynamic: no network, a request error, or success with the created Dynamic.
 */
package com.torterio.android.treeknow.ui.forum.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;

public interface ICreateDynamicView {
    void showNetworkErrorViews();
    void showRequestErrorViews(BusinessException e);
    void showPostDynamicSuccessView(Dynamic dynamic);
}
