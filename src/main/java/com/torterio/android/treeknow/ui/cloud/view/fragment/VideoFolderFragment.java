/*
 * Shows the user's video folders in a swipe-to-refresh list, with a LoadView covering the screen
 * until the first page of folders arrives. The presenter fetches pages and reports back through
 * the IVideoFolderView callbacks. The adapter is created only on the first delivered page, and
 * whether it is still null decides each callback's path: update the full-screen LoadView, or toast
 * and stop the refresh spinner or list footer. Rename and delete start from a popup menu and show
 * a non-cancelable loading dialog, which the presenter's success or failure callback dismisses.
 * Folder changes made elsewhere arrive as EventBus events and patch the existing adapter in place.
 */
package com.torterio.android.treeknow.ui.cloud.view.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.common.SimpleTextWatcher;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.cloud.adapter.VideoFolderAdapter;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.ui.cloud.presenter.VideoFolderPresenter;
import com.torterio.android.treeknow.ui.cloud.view.IVideoFolderView;
import com.torterio.android.treeknow.ui.cloud.view.activity.VideoFileListActivity;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.AlertDialog;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Function 视频文件夹列表
 */

public class VideoFolderFragment extends BaseFragment implements IVideoFolderView {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LoadView mLoadView;

    /**
     * Stays null until the first page of folders is delivered. Every view callback checks it to
     * tell "nothing shown yet" from a later refresh or load-more.
     */
    private VideoFolderAdapter mAdapter;
    private VideoFolderPresenter mPresenter;
    private CommonLoadingDialog mLoadingDialog;
    /**
     * The root view is cached across createView calls, so the views, the presenter and the
     * EventBus registration are built once per fragment instance.
     */
    private View mRootView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and initialises. Later calls reuse the same view tree, so
        // the register in initData runs once, matching the single unregister in onDestroy.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_video_folder, container, false);

            initData();
            initViews();
        }
        // A reused root may still be attached to its previous container. A View can have only one
        // parent, and returning an attached view for re-adding throws IllegalStateException, so it
        // is detached first.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    @Override
    protected void lazyLoad() {
        // The false flag requests a first page rather than a next page. The load-more listener
        // passes true for the next page.
        mPresenter.getVideoFiles(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭订阅
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // The presenter reports back to this fragment through IVideoFolderView. It must exist
        // before initViews wires listeners that call it, and before lazyLoad runs.
        mPresenter = new VideoFolderPresenter(VideoFolderFragment.this, mActive);

        // 注册订阅
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_video_folder_refresh);
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_video_folder_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new LineDividerDecoration(getContext()));

        mLoadView = (LoadView) mRootView.findViewById(R.id.fragment_video_folder_load);

        mLoadingDialog = new CommonLoadingDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while a rename or delete is pending. Only
        // the presenter's result callbacks dismiss it.
        mLoadingDialog.setCancelable(false);

        // Pull-to-refresh and the LoadView reload button both re-request the first page. The
        // result replaces the list through refreshData, or builds the adapter if none exists yet.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh
                mPresenter.getVideoFiles(false);
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                // reload
                mPresenter.getVideoFiles(false);
            }
        });
    }

    /**
     * Delivered on the main thread, so the adapter can be changed here whatever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FolderChangedEvent event) {
        final int signal = event.getSingal();
        switch (signal) {
            case FolderChangedEvent.SINGAL_VIDEO_CREATED: // 创建文件夹成功
                // With no list shown yet, the new folder becomes a one-item first page. isNoMore
                // is true, so the adapter and its listeners are built and the footer stops asking
                // for more.
                if (mAdapter == null) {
                    // 之前没有文件夹
                    final List<VideoFolder> folderList = new ArrayList<>();
                    folderList.add(event.getVideoFolder());

                    updateVideoFileListView(folderList, true, false);
                } else {
                    // 之前已存在文件夹
                    mAdapter.insertFolder(event.getVideoFolder());
                }
                break;
            case FolderChangedEvent.SINGAL_VIDEO_ADDED: // 复制视频成功
                // A count update needs an existing row; without an adapter there is nothing to
                // patch.
                if (mAdapter == null) {
                    break;
                }
                final VideoFile videoFile = event.getVideoFile();
                // The new count is the element count of the JSON array string returned by
                // getVideos; for example, a three-element array sets the folder with that fid to
                // 3.
                mAdapter.updateSubfileCountWithFid(videoFile.getFid(),
                        JSON.parseArray(videoFile.getVideos()).size());
                break;
            case FolderChangedEvent.SINGAL_VIDEO_REMOVED: // 删除子文件
                if (mAdapter == null) {
                    break;
                }
                final VideoFile delFolder = event.getVideoFile();
                mAdapter.updateSubfileCountWithFid(delFolder.getFid());
                break;
            default:
                break;
        }
    }

    @Override
    public void showNoNetworkViews(boolean isListRequest, boolean isLoadMore) {
        // isListRequest separates folder-list fetches from rename and delete requests. Only list
        // fetches touch the LoadView, the spinner or the footer.
        if (isListRequest) {//请求文件夹列表
            // With no list yet, a full-screen network error with its reload button is shown.
            // Otherwise the existing list stays, and only the indicator that was active is
            // stopped: the spinner for a refresh, the footer set to Failure for a load-more.
            if (mAdapter == null) {
                mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
            } else {
                ToastUtils.showToast(getContext(), R.string.no_connection_error);
                if (!isLoadMore) {
                    mRefreshLayout.setRefreshing(false);
                } else {
                    mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
                }
            }
        } else { // 其他操作网络异常
            // Rename and delete showed the loading dialog before calling the presenter, so it is
            // dismissed here.
            mLoadingDialog.dismiss();
            ToastUtils.showToast(getContext(), R.string.no_connection_error);
        }
    }

    @Override
    public void showVideoFilesErrorView(boolean isLoadMore, BusinessException e) {
        // Uses the same split as showNoNetworkViews: full-screen failure before the first page,
        // toast plus stopping the active indicator after it.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, getString(R.string.network_error));
        } else {
            ToastUtils.showToast(getContext(), R.string.network_error);
            if (!isLoadMore) {
                mRefreshLayout.setRefreshing(false);
            } else {
                mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
            }
        }
    }

    @Override
    public void showNoMoreFiles(boolean isLoadMore) {
        // An empty first load shows No_Data. After a list exists, the footer goes to NoMore, and
        // an empty refresh also clears the rows through refreshData(null).
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.No_Data);
        } else {
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
            if (!isLoadMore) {
                mAdapter.refreshData(null);
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void updateVideoFileListView(List<VideoFolder> videoFileList, boolean isNoMore, boolean isLoadMore) {
        // First delivery: the refresh layout is revealed, the LoadView is set back to Normal, and
        // the adapter is built with its listeners.
        if (mAdapter == null) {
            mRefreshLayout.setVisibility(View.VISIBLE);
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            // first load.
            mAdapter = new VideoFolderAdapter(getContext(), mRecyclerView, videoFileList);
            mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    mPresenter.getVideoFiles(true);
                }
            });
            mAdapter.setOnFolderClickedListener(new VideoFolderAdapter.OnFolderClickedListener() {
                @Override
                public void onFolderClicked(VideoFolder item) {
                    // Passes the folder's name, numeric id and object id under the keys name, fid
                    // and bid to the file list screen.
                    final Bundle bundle = new Bundle();
                    bundle.putString("name", item.getName());
                    bundle.putInt("fid", item.getId());
                    bundle.putString("bid", item.getObjectId());

                    jumpToActivity(VideoFileListActivity.class, bundle);
                }

                @Override
                public void onFunctionClicked(View view, VideoFolder item, int position) {
                    showPopupMenu(view, item, position);
                }
            });

            mRecyclerView.setAdapter(mAdapter);
        } else {
            if (isLoadMore) {
                mAdapter.appendData(videoFileList);
            } else {
                mAdapter.refreshData(videoFileList);

                if (!isLoadMore) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }
        // The footer status is set on every delivery. NoMore stops further load-more calls, while
        // Loading keeps them armed; for example, isNoMore false leaves the footer at Loading.
        mAdapter.setLoadStatus(isNoMore ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
    }

    @Override
    public void showDeleteFolderFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), e.getMessage());
    }

    @Override
    public void showDeleteFolderSuccessView(int position) {
        mLoadingDialog.dismiss();
        // Removes the row at the position captured when the popup menu was opened for that folder.
        mAdapter.removeFolderWithPosition(position);
    }

    @Override
    public void showUpdateFolderNameFailureView(BusinessException e) {
        mLoadingDialog.dismiss();
        ToastUtils.showToast(getContext(), e.getMessage());
    }

    @Override
    public void showUpdateFolderNameSuccessView(int position, String newName) {
        mLoadingDialog.dismiss();
        // Only the row's name is updated locally; the list is not re-fetched.
        mAdapter.updateFolderWithPosition(position, newName);
    }

    private void showPopupMenu(View v, final VideoFolder item, final int position) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.folder_manage_menu, popupMenu.getMenu());

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_folder_delete:
                        deleteFolder(item, position);
                        break;
                    case R.id.menu_folder_edit:
                        editFolder(position, item);
                        break;
                }
                // Returns true to consume the click for any menu item.
                return true;
            }
        });

        popupMenu.show();
    }

    private void editFolder(final int position, final VideoFolder item) {
        // Reuses the create-folder dialog layout, prefilled with the current name.
        final View dialogView = getLayoutInflater().inflate(R.layout.dlg_create_folder, null);
        final View cancelView = dialogView.findViewById(R.id.dlg_create_folder_cancel);
        final View okView = dialogView.findViewById(R.id.dlg_create_folder_ok);
        final EditText editText = (EditText) dialogView.findViewById(R.id.dlg_create_folder_input);
        editText.setText(item.getName());
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                final String name = editText.getText().toString().trim();
                // OK is enabled only when the trimmed text is non-empty and differs from the
                // current name. For example, a current name "Trip" typed as " Trip " trims to
                // "Trip" and keeps OK disabled.
                okView.setEnabled(!item.getName().equals(name) && !TextUtils.isEmpty(name));
            }
        });

        final AlertDialog alertDialog = AlertDialog.build(getActivity())
                .setView(dialogView)
                .create();

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input dialog closes before the request starts; updateFolderName then shows
                // the loading dialog until the presenter answers.
                alertDialog.dismiss();

                final String name = editText.getText().toString().trim();
                updateFolderName(position, item, name);
            }
        });

        alertDialog.show();
    }

    private void updateFolderName(int position, VideoFolder item, String name) {
        mLoadingDialog.show();
        // The server rename is addressed by the folder's object id. The position is passed through
        // so the success callback can update the matching row.
        mPresenter.updateFolderName(position, item.getObjectId(), name);
    }

    private void deleteFolder(VideoFolder item, int position) {
        mLoadingDialog.show();
        mPresenter.deleteFolder(position, item);
    }
}
