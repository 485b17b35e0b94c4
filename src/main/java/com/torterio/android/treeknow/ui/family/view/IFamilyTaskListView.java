package com.torterio.android.treeknow.ui.family.view;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;

import java.util.List;

/*** 亲情任务界面层 */

public interface IFamilyTaskListView {

    // 无网络时显示的View
    void showNoNetworkViews(boolean isAppend);

    // 请求错误时显示的View
    void showRequestTaskError(boolean isAppend, BusinessException exception);

    // 请求无数据
    void showRequestNoMoreTasks(boolean isAppend);

    // 显示任务列表
    void showTaskListView(List<FamilyTask> data, boolean isLastPage, boolean isAppend);

}
