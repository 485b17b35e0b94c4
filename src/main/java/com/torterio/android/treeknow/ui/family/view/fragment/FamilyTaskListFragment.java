/*
 * Shows a family's task list in a pull-to-refresh RecyclerView, asking FamilyTaskListPresenter for
 * pages and getting the outcomes back through the IFamilyTaskListView callbacks. The adapter stays
 * null until the first successful result, and every callback branches on that. With no adapter the
 * full-screen LoadView shows the state; once the adapter exists, the list, the refresh spinner or
 * a toast does. Each request carries the fid and type read from the arguments, plus a flag that is
 * true only for load-more. Tasks added elsewhere arrive as TaskUpdateEvents over EventBus and are
 * inserted without a reload, and a RESULT_OK from the family task detail screen removes that task
 * by its id.
 */
package com.torterio.android.treeknow.ui.family.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.family.adapter.FamilyTaskAdapter;
import com.torterio.android.treeknow.ui.family.event.TaskUpdateEvent;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.ui.family.presenter.FamilyTaskListPresenter;
import com.torterio.android.treeknow.ui.family.view.IFamilyTaskListView;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyTaskDetailActivity;
import com.torterio.android.treeknow.ui.family.view.activity.SystemTaskDetailActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 家庭任务列表Fragment
 */

public class FamilyTaskListFragment extends BaseFragment implements IFamilyTaskListView {

    /**
     * Request code for FamilyTaskDetailActivity; onActivityResult acts only on results that carry
     * it.
     */
    private final int REQUEST_FAMILY_TASK_DETAIL = 1;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadView mLoadView;
    private View mRootView;

    private FamilyTaskListPresenter mPresenter;
    private FamilyTaskAdapter mAdapter;

    /**
     * Both are read once from the arguments in initData; a missing type defaults to 0, and type 1
     * makes onMessageEvent ignore added tasks.
     */
    private int mFid; private int mType;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view re-creation, so inflation, EventBus registration and
        // listener setup happen once per fragment instance.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_family_task_list, container, false);
            initData();
            initViews();
        }

        // A cached view may still be attached to the container of the earlier view, and a view
        // that has a parent cannot be added to another one, so it is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initData() {
        mFid = getArguments().getInt("fid");
        mType = getArguments().getInt("type", 0);
        mPresenter = new FamilyTaskListPresenter(this, mActive);
        // Unregistered only in onDestroy, so events still arrive between onDestroyView and
        // onDestroy; because initData runs once, registration never happens twice.
        EventBus.getDefault().register(FamilyTaskListFragment.this);
    }

    private void initViews() {
        mLoadView = mRootView.findViewById(R.id.fragment_family_task_list_load);
        mRefreshLayout = mRootView.findViewById(R.id.fragment_family_task_list_refresh);
        mRecyclerView = mRootView.findViewById(R.id.fragment_family_task_list_listview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);

        LineDividerDecoration dividerDecoration = new LineDividerDecoration(getContext());
        mRecyclerView.addItemDecoration(dividerDecoration);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh and the LoadView reload button both request the first page again
                // with isLoadMore false, and showTaskListView answers with refreshData.
                mPresenter.getFamilyTasks(mFid, mType,false);
            }
        });

        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getFamilyTasks(mFid, mType,false);
            }
        });
    }

    @Override
    protected void lazyLoad() {
        // Loads the first page; a result creates the adapter in showTaskListView, while an error,
        // an empty result or no network leaves the LoadView showing that state.
        mPresenter.getFamilyTasks(mFid, mType, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_FAMILY_TASK_DETAIL:
                // The adapter exists at this point because this request code is launched only from
                // its click listeners; a missing tid reaches deleteTaskWithTid as -1.
                int tid = data.getIntExtra("tid", -1);
                mAdapter.deleteTaskWithTid(tid);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskUpdateEvent event) {
        if(mType == 1) {
            return;
        }

        if(event.getSingal() == TaskUpdateEvent.TASK_ADDED) {
            // No adapter means nothing has loaded yet or the list came back empty, so the added
            // task becomes the whole list; status NoMore is set and this adapter gets no load-more
            // listener.
            if(mAdapter == null) {
                mRefreshLayout.setVisibility(View.VISIBLE);
                mLoadView.setStatus(LoadView.LoadStatus.Normal);
                List<FamilyTask> dataList = new ArrayList<>();
                dataList.add(event.getTask());
                mAdapter = new FamilyTaskAdapter(getContext(), mRecyclerView, dataList);
                mAdapter.setOnFamilyTaskClickedListener(new FamilyTaskAdapter.OnFamilyTaskClickedListener() {
                    @Override
                    public void onFamilyTaskClicked(int position, FamilyTask task) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("tid", task.getId());
                        // Type 0 tasks open FamilyTaskDetailActivity for a result so a deletion
                        // can be reported back; every other type opens SystemTaskDetailActivity
                        // without one.
                        if (task.getType() == 0) {
                            jumpToActivityForResult(FamilyTaskDetailActivity.class, bundle, REQUEST_FAMILY_TASK_DETAIL);
                        } else {
                            jumpToActivity(SystemTaskDetailActivity.class, bundle);
                        }
                    }
                });

                mRecyclerView.setAdapter(mAdapter);
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            } else {
                mAdapter.addTask(event.getTask());
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void showRequestTaskError(boolean isLoadMore, BusinessException e) {
        // Without an adapter the failure goes to the LoadView, whose reload listener retries;
        // otherwise the rows stay and a toast is shown, along with the spinner stopped for a
        // refresh or the footer set to Failure for a load-more.
        if(mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, getString(R.string.network_error));
        } else {
            ToastUtils.showToast(getContext(), R.string.network_error);
            if(!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    @Override
    public void showRequestNoMoreTasks(boolean isLoadMore) {
        if(mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            if(!isLoadMore) {
                // A refresh that found no tasks hands null to refreshData and stops the spinner; a
                // load-more only marks the footer NoMore.
                mAdapter.refreshData(null);
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void showTaskListView(List<FamilyTask> taskList, boolean isLastPage, boolean isLoadMore) {
        if(mAdapter == null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);

            // The first data builds the adapter; its load-more listener asks for the next page
            // with isLoadMore true, and that page comes back through appendData below.
            mAdapter = new FamilyTaskAdapter(getContext(), mRecyclerView, taskList);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    mPresenter.getFamilyTasks(mFid, mType, true);
                }
            });

            mAdapter.setOnFamilyTaskClickedListener(new FamilyTaskAdapter.OnFamilyTaskClickedListener() {
                @Override
                public void onFamilyTaskClicked(int position, FamilyTask task) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("tid", task.getId());
                    if(task.getType() == 0) {
                        jumpToActivityForResult(FamilyTaskDetailActivity.class, bundle, REQUEST_FAMILY_TASK_DETAIL);
                    } else {
                        jumpToActivity(SystemTaskDetailActivity.class, bundle);
                    }
                }
            });

            mRecyclerView.setAdapter(mAdapter);
        } else {
            if(isLoadMore) {
                mAdapter.appendData(taskList);
            } else {
                mAdapter.refreshData(taskList);
                mRefreshLayout.setRefreshing(false);
            }
        }

        // A last page sets NoMore; any other page sets Loading, which leaves load-more open for
        // the following page.
        mAdapter.setLoadStatus(isLastPage ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    @Override
    public void showNoNetworkViews(boolean isLoadMore) {
        if(mAdapter == null) {
            // Offline with no data shows the LoadView's network-error state; with data only a
            // toast appears, and a failed load-more leaves the footer status unchanged.
            mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
        } else {
            ToastUtils.showToast(getContext(), R.string.no_connection_error);
            if(!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            }
        }
    }
}
