package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;

/*** 亲情管家界面层 */

public interface IFamilyTaskView {

    // 无网络时显示的View
    void showNoNetworkViews();

    // 显示家庭管理界面
    void showFamilyManageView(boolean isChief);

    // 请求错误时显示的View
    void showRequestFamilyError(BusinessException exception);

}
