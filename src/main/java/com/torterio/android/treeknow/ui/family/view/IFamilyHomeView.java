package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.family.model.Family;

import java.util.List;

/*** 亲情信息界面层 */

public interface IFamilyHomeView {

    // 无网络时显示的View
    void showNoNetworkViews();

    // 请求无结果
    void showNoRequestResultViews();

    // 请求错误时显示的View
    void showRequestFamilyError(BusinessException exception);

    // 显示家庭列表
    void showFamilyView(List<Family> data);

}
