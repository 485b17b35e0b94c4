package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.family.model.FamilyMessage;

import java.util.List;

/*** 亲情动态界面层 */

public interface IFamilyMessageView {

    // 无网络时显示的View
    void showNoNetworkViews(boolean isAppend, boolean isFamilyMessage);

    // 请求无结果
    void showNoFamilyMessageView(boolean isAppend);

    // 请求错误时显示的View
    void showFamilyMessageFailureView(boolean isAppend, BusinessException exception);

    // 显示家庭动态列表
    void showFamilyMessageSuccessView(List<FamilyMessage> msgs, boolean isLastPage, boolean isAppend);

    // 加入家庭成功
    void showJoinFamilySuccessView(int position);

    // 加入家庭失败
    void showJoinFamilyFailureView(BusinessException exception);

}
