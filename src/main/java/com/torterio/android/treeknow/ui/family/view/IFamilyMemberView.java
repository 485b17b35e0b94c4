package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.family.model.Family;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.model.FamilyMemberGroup;

import java.util.List;

/*** 亲情成员界面层 */

public interface IFamilyMemberView {

    // 无网络状况
    void showGetFamilyMembersNetworkErrorView();

    // 请求异常
    void showGetFamilyMembersFailureView(BusinessException exception);

    // 请求无数据回调
    void showGetFamilyMembersNoResultView();

    // 显示亲情成员
    void showGetFamilyMembersSuccessView(List<FamilyMemberGroup> group, FamilyMember member);

    // 不在网络状况
    void showExitFamilyNetworkErrorView();

    // 建立家庭成功
    void showCreateFamilySuccessView(Family family, String surname, String name);

    // 建立家庭失败
    void showCreateFamilyFailureView(BusinessException exception);

    // 建立家庭网络异常
    void showCreateFamilyNetworkErrorView();

    // 退出家庭成功
    void showExitFamilySuccessView();

    // 退出家庭失败
    void showExitFamilyFailureView(BusinessException exception);

    // 发送家庭添加邀请成功
    void showFamilyInviteSentSuccessView();

    // 发送家庭添加邀请失败
    void showFamilyInviteSentFailureView(BusinessException exception, int toUid, int toFid);

    // 申请家庭族长成功
    void showApplyFamilyChiefSuccessView(boolean isGender, boolean isSpouseExist);

    // 申请家庭族长失败
    void showApplyFamilyChiefFailureView(BusinessException exception);

    // 申请不在网络状况
    void showApplyFamilyChiefNetworkErrorView();

    // 家庭合并不在网络状况
    void showMergeFamilyNetworkErrorView();

    // 家庭合并失败
    void showMergeFamilyNetworkFailureView(BusinessException exception);

    // 家庭合并成功
    void showMergeFamilySuccessView();

}
