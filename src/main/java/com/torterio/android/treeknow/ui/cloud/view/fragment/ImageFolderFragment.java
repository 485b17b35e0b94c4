/*
 * Lists the user's image folders in a single paged column with line dividers and lets them open,
 * rename or delete each one. ImageFolderPresenter supplies pages: lazyLoad, swipe-to-refresh and
 * LoadView's reload request a replacement first page, and the adapter's load-more hook requests
 * the next page. Results return through the IImageFolderView callbacks. A null mAdapter means
 * nothing has been shown yet, so status goes to the full-screen LoadView; once the adapter exists,
 * toasts and footer states are used instead. FolderChangedEvent broadcasts update folder rows and
 * counts in place.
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
import com.torterio.android.treeknow.ui.cloud.adapter.ImageFolderAdapter;
import com.torterio.android.treeknow.ui.cloud.event.FolderChangedEvent;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.ui.cloud.presenter.ImageFolderPresenter;
import com.torterio.android.treeknow.ui.cloud.view.IImageFolderView;
import com.torterio.android.treeknow.ui.cloud.view.activity.ImageFileListActivity;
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

public class ImageFolderFragment extends BaseFragment implements IImageFolderView {
  /**
   * Built in initData along with the EventBus registration, so it lives as long as the fragment
   * instance, not its view.
   */
  private ImageFolderPresenter mPresenter;
  private View mRootView;
  private SwipeRefreshLayout mRefreshLayout;
  private RecyclerView mRecyclerView;
  private LoadView mLoadView;
  private CommonLoadingDialog mLoadingDialog;
  /**
   * Null until the first page or a created-folder event arrives. Its null check selects the
   * LoadView path in every callback.
   */
  private ImageFolderAdapter mAdapter;

  @Override protected View createView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The root is inflated once and reused, so initData's EventBus register runs once. EventBus
    // refuses to register the same subscriber twice, and onDestroy unregisters once.
    if (mRootView == null) {
      mRootView = inflater.inflate(R.layout.fragment_image_folder, container, false);
      initData();
      initViews();
    }
    // A view may have only one parent, so the reused root is removed from the old container first.
    ViewGroup parent = (ViewGroup) mRootView.getParent();
    if (parent != null) {
      parent.removeView(mRootView);
    }
    return mRootView;
  }

  private void initData() {
    mPresenter = new ImageFolderPresenter(this, mActive);
    EventBus.getDefault().register(this);
  }

  private void initViews() {
    mRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.fragment_image_folder_refresh);
    mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.fragment_image_folder_list);
    // One folder per row, separated by LineDividerDecoration.
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.addItemDecoration(new LineDividerDecoration(getContext()));
    mLoadView = (LoadView) mRootView.findViewById(R.id.fragment_image_folder_load);
    mLoadingDialog = new CommonLoadingDialog(getActivity());
    // Only the presenter's callbacks dismiss it, so it cannot be cancelled while a rename or
    // delete is pending.
    mLoadingDialog.setCancelable(false);
    // False here means replace: results land in the branches that refresh data and stop the
    // spinner.
    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override public void onRefresh() {
        mPresenter.getImageFiles(false);
      }
    });
    mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
      @Override public void onReloadClicked() {
        mPresenter.getImageFiles(false);
      }
    });
  }

  /**
   * Requests the first page as a replacement, not an append.
   */
  @Override protected void lazyLoad() {
    mPresenter.getImageFiles(false);
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // Matches initData's registration. The cached view and adapter persist until the fragment
    // itself is destroyed.
    EventBus.getDefault().unregister(this);
  }

  // ===============================EventBus响应函数===============================
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(FolderChangedEvent event) {
    // Handled on the main thread, so adapter updates stay on the UI thread. Audio signals and
    // unknown ones hit default.
    switch (event.getSingal()) {
      case FolderChangedEvent.SINGAL_IMAGE_CREATED: // a folder was created
        // With no adapter yet, the new folder becomes a one-element list. Passing lastPage true
        // leaves the footer at NoMore instead of fetching more.
        if (mAdapter == null) {
          List<ImageFolder> data = new ArrayList<>();
          data.add(event.getImageFolder());
          updateImageFileListView(data, true, false);
        } else {
          // Unlike the audio grid, a created image folder is placed through headFolder.
          mAdapter.headFolder(event.getImageFolder());
        }
        break;
      case FolderChangedEvent.SINGAL_IMAGE_REMOVED: // an image file was deleted
        ImageFile file = event.getImageFile();
        if (mAdapter != null) {
          // Changes the count only on the folder whose id equals the file's fid; if that folder is
          // not loaded, nothing visible changes.
          mAdapter.updateSubfileCountWithFid(file.getFid());
        }
        break;
      case FolderChangedEvent.SINGAL_IMAGE_ADDED: // image files were added
        ImageFile imageFile = event.getImageFile();
        // The count added is the number of images in the record's JSON array.
        if (mAdapter != null) {
          // For example, a record whose images array holds two entries passes 2 along with its
          // fid.
          mAdapter.updateSubfileCountWithFid(imageFile.getFid(), JSON.parseArray(imageFile.getImgs()).size());
        }
        break;
      default:
        break;
    }
  }

  // ===============================视图==============================
  @Override public void showNoNetworkViews(boolean createOrFetch, boolean loadMore) {
    // With createOrFetch false, the failure belongs to a rename or delete that put up the loading
    // dialog. Closing it plus a toast is the whole response.
    if (createOrFetch) {
      if (mAdapter == null) {
        // The first fetch failed with nothing on screen, so LoadView shows its network-error state
        // with reload.
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
      } else {
        ToastUtils.showToast(getContext(), R.string.no_connection_error);
        // Load-more failure sets the footer to Failure. Refresh failure only stops the spinner,
        // keeping current rows.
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

  @Override public void showImageFilesErrorView(boolean loadMore, BusinessException e) {
    // Without data, the error takes the whole screen. With data, a toast keeps the list visible.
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
    // The very first fetch was empty, so the No_Data state is shown instead of a list.
    if (mAdapter == null) {
      mLoadView.setStatus(LoadView.LoadStatus.No_Data);
    } else {
      mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
      if (loadMore) {
        mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
      } else {
        // An empty refresh empties the list via refreshData(null) and stops the spinner.
        mAdapter.refreshData(null);
        mRefreshLayout.setRefreshing(false);
      }
    }
  }

  @Override public void updateImageFileListView(List<ImageFolder> data, boolean lastPage,
      boolean loadMore) {
    // The first page makes the list visible, resets LoadView to Normal, and creates the adapter
    // and listeners once.
    if (mAdapter == null) {
      mRefreshLayout.setVisibility(View.VISIBLE);
      mLoadView.setStatus(LoadView.LoadStatus.Normal);
      mAdapter = new ImageFolderAdapter(getContext(), mRecyclerView, data);
      mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
        @Override public void onLoadMore() {
          // True marks the request as load-more, so the results are appended.
          mPresenter.getImageFiles(true);
        }
      });
      mAdapter.setOnFolderClickedListener(new ImageFolderAdapter.OnFolderClickedListener() {
        @Override public void onFolderClicked(ImageFolder folder) {
          // The extras are the numeric id as "fid", the display name as "name", and the object id
          // as "bid".
          Bundle bundle = new Bundle();
          bundle.putInt("fid", folder.getId());
          bundle.putString("name", folder.getName());
          bundle.putString("bid", folder.getObjectId());
          jumpToActivity(ImageFileListActivity.class, bundle);
        }

        @Override public void onFunctionClicked(View view, ImageFolder folder, int position) {
          showPopupMenu(view, folder, position);
        }
      });
      mRecyclerView.setAdapter(mAdapter);
    } else {
      // Appended for load-more, replaced for a refresh. Only the refresh path has a spinner to
      // stop.
      if (loadMore) {
        mAdapter.appendData(data);
      } else {
        mAdapter.refreshData(data);
        mRefreshLayout.setRefreshing(false);
      }
    }
    // Applied after every page. For example, lastPage true sets NoMore, ending paging, and false
    // sets Loading so the footer can request another page.
    mAdapter.setLoadStatus(lastPage ? AbstractCommonAdapter.LoadStatus.NoMore : AbstractCommonAdapter.LoadStatus.Loading);
  }

  @Override public void showDeleteFolderFailureView(BusinessException e) {
    mLoadingDialog.dismiss();
    ToastUtils.showToast(getContext(), e.getMessage());
  }

  @Override public void showDeleteFolderSuccessView(int position) {
    mLoadingDialog.dismiss();
    // The position is the index captured when the row's menu was opened.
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

  private void showPopupMenu(View anchor, final ImageFolder folder, final int position) {
    PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
    popupMenu.getMenuInflater().inflate(R.menu.folder_manage_menu, popupMenu.getMenu());
    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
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
        // Every click is reported as handled, including ids the switch does not match.
        return true;
      }
    });
    popupMenu.show();
  }

  private void editFolder(final int position, final ImageFolder folder) {
    // The create-folder dialog layout is reused, starting from the current name.
    View view = getLayoutInflater().inflate(R.layout.dlg_create_folder, null);
    final View cancelView = view.findViewById(R.id.dlg_create_folder_cancel);
    final View okView = view.findViewById(R.id.dlg_create_folder_ok);
    final EditText editText = (EditText) view.findViewById(R.id.dlg_create_folder_input);
    editText.setText(folder.getName());
    // Registered after the prefill, so it first runs on the user's first edit. OK becomes enabled
    // only for a non-empty trimmed name that is not the current one. For example, "Trips " trimmed
    // equals "Trips", so OK stays off.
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
        // The submitted name is trimmed the same way the watcher checked it.
        String name = editText.getText().toString().trim();
        updateFolderName(position, folder, name);
      }
    });
    alertDialog.show();
  }

  private void updateFolderName(int position, ImageFolder folder, String name) {
    // The loading dialog blocks input until a success, failure or no-network callback closes it.
    mLoadingDialog.show();
    // The rename is keyed by object id, and the position returns in
    // showUpdateFolderNameSuccessView.
    mPresenter.updateFolderName(position, folder.getObjectId(), name);
  }

  private void deleteFolder(ImageFolder folder, int position) {
    mLoadingDialog.show();
    // The position returns in showDeleteFolderSuccessView, which removes that row from the
    // adapter.
    mPresenter.deleteFolder(position, folder);
  }
}
