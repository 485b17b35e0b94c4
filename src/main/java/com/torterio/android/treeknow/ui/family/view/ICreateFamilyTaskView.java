package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;

/*** 创建家庭任务 */

public interface ICreateFamilyTaskView {

    // 网络连接异常
    void showNetworkErrorView();

    // 请求异常
    void showPostFamilyTaskFailureView(BusinessException exception);

    // 发布成功
    void showPostFamilyTaskSuccessView(FamilyTask task);

}
