package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;

/*** 创建家庭成员 */

public interface ICreateFamilyMemberView {

    // 网络连接异常
    void showNetworkErrorView();

    // 创建成员失败
    void showCreateFamilyFailureView(BusinessException exception, int to, int fid);

    // 创建成员成功
    void showCreateFamilySuccessView(FamilyMember member);

    // 家庭合并失败
    void showMergeFamilyFailureView(BusinessException exception);

    // 家庭合并成功
    void showMergeFamilySuccessView();

}
