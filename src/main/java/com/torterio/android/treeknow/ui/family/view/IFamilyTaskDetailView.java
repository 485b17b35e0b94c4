package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;

/*** 亲情任务详情界面层 */

public interface IFamilyTaskDetailView {

    // 无网络
    void showNetworkErrorView(boolean isDelete);

    // 获取亲情任务详情请求异常
    void showFamilyTaskDetailFailureView(BusinessException exception);

    // 显示亲情任务详情
    void showFamilyTaskDetailSuccessView(FamilyTask task);

    // 删除任务成功
    void showDeleteFamilyTaskSuccessView();

    // 删除任务失败
    void showDeleteFamilyTaskFailureView(BusinessException exception);

    // 完成任务失败
    void showDoFamilyTaskFailureView(BusinessException exception);

}
