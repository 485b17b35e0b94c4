/*
 * Shows the user's audio folders as a paged three-column grid and lets them open, rename or delete
 * each one. AudioFolderPresenter does the loading: lazyLoad, pull-to-refresh and the reload button
 * ask for a fresh first page, the adapter's load-more hook asks for the next page, and the
 * presenter answers through the IAudioFolderView callbacks below. Whether mAdapter is null decides
 * how results are shown: before the first data arrives, the full-screen LoadView reports status,
 * and after that, feedback comes as toasts and footer states. FolderChangedEvent messages from
 * EventBus patch the grid in place instead of reloading it.
 */
package com.torterio.android.treeknow.ui.cloud.view.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.torterio.android.treeknow.ui.cloud.adapter.AudioFolderAdapter;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.ui.cloud.presenter.AudioFolderPresenter;
import com.torterio.android.treeknow.ui.cloud.view.IAudioFolderView;
import com.torterio.android.treeknow.ui.cloud.view.activity.AudioFileListActivity;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.AlertDialog;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LoadView;
import com.torterio.android.treeknow.views.SpaceItemDecration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioFolderFragment extends BaseFragment implements IAudioFolderView {

  /**
   * Created in initData together with the EventBus registration, so there is one presenter per
   * fragment instance, not one per view recreation.
   */
  private AudioFolderPresenter mPresenter;
  private View mRootView;
  private SwipeRefreshLayout mRefreshLayout;
  private RecyclerView mRecyclerView;
  private LoadView mLoadView;
  private CommonLoadingDialog mLoadingDialog;
  /**
   * Stays null until the first delivered page or a created-folder event. Every view callback
   * checks it to choose between LoadView feedback and in-list feedback.
   */
  private AudioFolderAdapter mAdapter;

  @Override protected View createView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The inflated tree is cached across view recreation, so presenter creation and EventBus
    // registration run once. This matters because EventBus rejects a second register of the same
    // subscriber, and onDestroy unregisters only once.
    if (mRootView == null) {
      mRootView = inflater.inflate(R.layout.fragment_audio_folder, container, false);
      initData();
      initViews();
    }
    // An Android view can have only one parent, so the cached root is detached from its previous
    // container before being returned again.
    ViewGroup parent = (ViewGroup) mRootView.getParent();
    if (parent != null) {
      parent.removeView(mRootView);
    }
    return mRootView;
  }

  private void initData() {
    mPresenter = new AudioFolderPresenter(this, mActive);
    EventBus.getDefault().register(this);
  }

  private void initViews() {
    mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_audio_folder_refresh);
    mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_audio_folder_list);
    GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
    mRecyclerView.setLayoutManager(manager);
    // Converts 4dp to pixels for the current screen density before handing it to the decoration.
    SpaceItemDecration decration = new SpaceItemDecration(DensityUtils.dip2px(getContext(), 4), 0, 0, 0);
    mRecyclerView.addItemDecoration(decration);
    mLoadView = (LoadView) mRootView.findViewById(R.id.fragment_audio_folder_load);
    mLoadingDialog = new CommonLoadingDialog(getActivity());
    // Not cancelable because only the presenter's result callbacks dismiss it. Backing out would
    // leave the user unaware of a rename or delete still in flight.
    mLoadingDialog.setCancelable(false);

    // Both refresh and reload pass false, so their results come back through the non-load-more
    // branches, which replace the data and stop the spinner.
    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        mPresenter.getAudioFiles(false);
      }
    });
    mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
      @Override public void onReloadClicked() {
        mPresenter.getAudioFiles(false);
      }
    });
  }

  /**
   * Fetches the first page. False makes the result replace the list rather than append to it.
   */
  @Override protected void lazyLoad() {
    mPresenter.getAudioFiles(false);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Pairs with the single registration in initData. It is placed in onDestroy, not
    // onDestroyView, because the cached root view and its adapter outlive view recreation.
    EventBus.getDefault().unregister(this);
  }

  // ===============================EventBus响应函数===============================

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(FolderChangedEvent event) {
    // Delivered on the main thread (ThreadMode.MAIN), so adapter changes happen on the UI thread.
    // Signals for other folder kinds fall to default and are ignored.
    switch (event.getSingal()) {
      case FolderChangedEvent.SINGAL_AUDIO_CREATED: // a folder was created
        // With no adapter yet, the new folder becomes a one-item list. Passing lastPage true sets
        // NoMore, so the footer does not immediately request more pages.
        if (mAdapter == null) {
          List<AudioFolder> data = new ArrayList<>();
          data.add(event.getAudioFolder());
          updateAudioFileListView(data, true, false);
        } else {
          mAdapter.insertFolder(event.getAudioFolder());
        }
        break;
      case FolderChangedEvent.SINGAL_AUDIO_REMOVED: // an audio file was deleted
        AudioFile audioFile = event.getAudioFile();
        if (mAdapter != null) {
          // Adjusts the count of the folder whose id equals the removed file's fid. Folders not
          // yet loaded are simply not found.
          mAdapter.updateSubfileCountWithFid(audioFile.getFid());
        }
        break;
      case FolderChangedEvent.SINGAL_AUDIO_ADDED: // audio files were added
        AudioFile audioFiles = event.getAudioFile();
        if (mAdapter != null) {
          // The amount is the element count of the JSON array in getAudios. For example, an array
          // of three entries passes 3 for that folder's fid.
          mAdapter.updateSubfileCountWithFid(audioFiles.getFid(), JSON.parseArray(audioFiles.getAudios()).size());
        }
        break;
      default:
        break;
    }
  }


  // ===============================视图==============================
  @Override public void showNoNetworkViews(boolean createOrFetch, boolean loadMore) {
    // When createOrFetch is false, the failed call came while the loading dialog from
    // updateFolderName or deleteFolder was up. So only that dialog is closed and a toast shown,
    // and the list is left alone.
    if (createOrFetch) {
      // A failed first fetch has nothing to keep on screen, so LoadView shows the network-error
      // state with its reload button.
      if (mAdapter == null) {
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
      } else {
        ToastUtils.showToast(getContext(), R.string.no_connection_error);
        // A failed load-more marks the footer Failure. A failed refresh just stops the spinner, so
        // the folders already loaded stay visible.
        if (loadMore) {
          mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
        } else {
          mRefreshLayout.setRefreshing(false);
        }
      }
    } else {
      mLoadingDialog.dismiss();
      ToastUtils.showToast(getContext(), R.string.no_connection_error);
    }
  }

  @Override public void showAudioFilesErrorView(boolean loadMore, BusinessException e) {
    // Before any data is shown, the error fills the screen through LoadView. Afterwards it is a
    // toast, so the loaded grid remains.
    if (mAdapter == null) {
      mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, getString(R.string.network_error));
    } else {
      ToastUtils.showToast(getContext(), R.string.network_error);
      if (loadMore) {
        mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
      } else {
        mRefreshLayout.setRefreshing(false);
      }
    }
  }

  @Override public void showNoMoreFiles(boolean loadMore) {
    // No adapter means the very first fetch came back empty, shown as the No_Data state.
    if (mAdapter == null) {
      mLoadView.setStatus(LoadView.LoadStatus.No_Data);
    } else {
      mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
      if (!loadMore) {
        // An empty refresh clears the grid by refreshing with null. The footer was already set to
        // NoMore just above.
        mAdapter.refreshData(null);
        mRefreshLayout.setRefreshing(false);
      }
    }
  }

  @Override public void updateAudioFileListView(List<AudioFolder> data, boolean lastPage,
      boolean loadMore) {
    // The first delivered page switches LoadView to Normal, reveals the refresh layout, and builds
    // the adapter with its listeners exactly once.
    if (mAdapter == null) {
      mRefreshLayout.setVisibility(View.VISIBLE);
      mLoadView.setStatus(LoadView.LoadStatus.Normal);
      mAdapter = new AudioFolderAdapter(getContext(), mRecyclerView, data);
      mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
        @Override public void onLoadMore() {
          // Passes true so the next page is appended through the loadMore branch.
          mPresenter.getAudioFiles(true);
        }
      });
      mAdapter.setOnFolderClickedListener(new AudioFolderAdapter.OnFolderClickedListener() {
        @Override public void onFolderClicked(AudioFolder folder) {
          // The extras carry the display name, the numeric id under "fid" and the object id under
          // "bid". The object id is also what renames are keyed by.
          Bundle bundle = new Bundle();
          bundle.putString("name", folder.getName());
          bundle.putInt("fid", folder.getId());
          bundle.putString("bid", folder.getObjectId());
          jumpToActivity(AudioFileListActivity.class, bundle);
        }

        @Override public void onFunctionClicked(View view, AudioFolder folder, int position) {
          showPopupMenu(view, folder, position);
        }
      });
      mRecyclerView.setAdapter(mAdapter);
    } else {
      // Load-more results are appended. A refresh replaces everything and ends the pull-to-refresh
      // spinner.
      if (loadMore) {
        mAdapter.appendData(data);
      } else {
        mAdapter.refreshData(data);
        mRefreshLayout.setRefreshing(false);
      }
    }
    // Runs for every page, first or later. For example, a page with lastPage false leaves the
    // footer Loading, ready for the next load-more, while lastPage true stops paging with NoMore.
    mAdapter.setLoadStatus(lastPage ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
  }

  @Override public void showDeleteFolderFailureView(BusinessException e) {
    mLoadingDialog.dismiss();
    ToastUtils.showToast(getContext(), e.getMessage());
  }

  @Override public void showDeleteFolderSuccessView(int position) {
    mLoadingDialog.dismiss();
    // The position is the adapter index captured when the popup menu was opened.
    mAdapter.removeFolderWithPosition(position);
  }

  @Override public void showUpdateFolderNameFailureView(BusinessException e) {
    mLoadingDialog.dismiss();
    ToastUtils.showToast(getContext(), e.getMessage());
  }

  @Override public void showUpdateFolderNameSuccessView(int position, String folderName) {
    mLoadingDialog.dismiss();
    mAdapter.updateFolderWithPosition(position, folderName);
  }

  private void showPopupMenu(View anchor, final AudioFolder folder, final int position) {
    PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
    popupMenu.getMenuInflater().inflate(R.menu.folder_manage_menu, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
        // Returns true for every item, marking the click as handled even for unknown ids.
        switch (item.getItemId()) {
          case R.id.menu_folder_delete:
            deleteFolder(folder, position);
            break;
          case R.id.menu_folder_edit:
            editFolder(position, folder);
            break;
          default:
            break;
        }
        return true;
      }
    });
    popupMenu.show();
  }

  private void editFolder(final int position, final AudioFolder folder) {
    // Reuses the create-folder dialog layout, prefilled with the folder's current name.
    View view = getLayoutInflater().inflate(R.layout.dlg_create_folder, null);
    final View cancelView = view.findViewById(R.id.dlg_create_folder_cancel);
    final View okView = view.findViewById(R.id.dlg_create_folder_ok);
    final EditText editText = (EditText) view.findViewById(R.id.dlg_create_folder_input);
    editText.setText(folder.getName());
    // The watcher is added after setText, so the prefill does not run it. OK is enabled only when
    // the trimmed input is non-empty and differs from the current name. For example, with the name
    // "Music", typing " Music " keeps OK disabled.
    editText.addTextChangedListener(new SimpleTextWatcher() {
      @Override public void afterTextChanged(Editable editable) {
        super.afterTextChanged(editable);
        String name = editText.getText().toString().trim();
        okView.setEnabled(!folder.getName().equals(name) && !TextUtils.isEmpty(name));
      }
    });
    final AlertDialog alertDialog = AlertDialog.build(getActivity()).setView(view).create();

    cancelView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        alertDialog.dismiss();
      }
    });
    okView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        alertDialog.dismiss();
        // Sends the same trimmed text the watcher validated.
        String name = editText.getText().toString().trim();
        updateFolderName(position, folder, name);
      }
    });
    alertDialog.show();
  }

  /**
   * The blocking dialog is shown before the request. It is closed by the success, failure or
   * no-network callback.
   */
  private void updateFolderName(int position, AudioFolder folder, String name) {
    mLoadingDialog.show();
    // The presenter identifies the folder by its object id, not its numeric id, and gets the
    // position back for the success callback.
    mPresenter.updateFolderName(position, folder.getObjectId(), name);
  }

  private void deleteFolder(AudioFolder folder, int position) {
    // The position travels with the request and returns in showDeleteFolderSuccessView, which
    // removes that row.
    mLoadingDialog.show();
    mPresenter.deleteFolder(position, folder);
  }
}
