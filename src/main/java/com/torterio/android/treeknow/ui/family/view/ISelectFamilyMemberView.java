package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;

import java.util.List;

/*** 界面层接口 */

public interface ISelectFamilyMemberView {

    // 显示网络异常
    void showNetworkErrorView();

    // 显示家庭成员获取失败
    void showFamilyMemberFailureView(BusinessException exception);

    // 显示无家庭成员
    void showNoFamilyMembersView();

    // 显示家庭成员
    void showFamilyMemberSuccessView(List<FamilyMember> members);

}
