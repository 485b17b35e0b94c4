/*
 * Shows a paged, pull-to-refresh list of family messages and lets the user join or merge from an
 * item. The presenter loads pages and answers through the IFamilyMessageView callbacks, and
 * whether mAdapter exists tells each callback if a first page has arrived. Before that, results go
 * to the full-screen load view. Afterwards they stop the refresh spinner or set the adapter's
 * footer status, with toasts for errors. A join shows a non-cancelable dialog, which the join
 * callbacks dismiss.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.family.adapter.FamilyMessageAdapter;
import com.torterio.android.treeknow.ui.family.model.FamilyMessage;
import com.torterio.android.treeknow.ui.family.presenter.FamilyMessagePresenter;
import com.torterio.android.treeknow.ui.family.view.IFamilyMessageView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.CommonLoadingDialog;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

public class FamilyMessageActivity extends BaseActivity implements IFamilyMessageView {
  private SwipeRefreshLayout mRefreshLayout;
  private RecyclerView mRecyclerView;
  /**
   * Null until the first page succeeds. The callbacks branch on it to choose between the load view
   * and feedback inside the list.
   */
  private FamilyMessageAdapter mAdapter;
  private LoadView mLoadView;
  private CommonLoadingDialog mDialog;

  private FamilyMessagePresenter mPresenter;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStatusBarColor(0xFFFFFFFF);
    setContentView(R.layout.activity_family_message);
    initData();
    initViews();
  }

  private void initData() {
    mPresenter = new FamilyMessagePresenter(this, mActive);
  }

  private void initViews() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.activity_family_message_toolbar);
    setSupportActionBar(toolbar);
    toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
    getSupportActionBar().setTitle(R.string.family_message);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    mLoadView = (LoadView) findViewById(R.id.activity_family_message_load);

    mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_family_message_refresh);
    mRecyclerView = (RecyclerView) findViewById(R.id.activity_family_message_listview);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    mRecyclerView.setLayoutManager(linearLayoutManager);
    final LineDividerDecoration decoration = new LineDividerDecoration(this);
    mRecyclerView.addItemDecoration(decoration);

    mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // The flag is false here and true only from the adapter's load-more listener, so a refresh
        // asks for the first page again.
        mPresenter.getFamilyMessages(false);
      }
    });
    mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
      @Override
      public void onReloadClicked() {
        mPresenter.getFamilyMessages(false);
      }
    });
    mDialog = new CommonLoadingDialog(this);
    mDialog.setCancelable(false);

    mPresenter.getFamilyMessages(false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void showNoNetworkViews(boolean isLoadMore, boolean isListRequest) {
    // When isListRequest is false the failure did not come from a page load, so only the dialog is
    // dismissed and a toast shown.
    if (isListRequest) {
      if (mAdapter == null) {
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
      } else {
        ToastUtils.showToast(this, R.string.no_connection_error);
        // Only a pull-to-refresh started the refresh spinner; a failed load-more marks the footer
        // failed, which offers a retry.
        if (!isLoadMore) {
          mRefreshLayout.setRefreshing(false);
        } else {
          mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
        }
      }
    } else {
      mDialog.dismiss();
      ToastUtils.showToast(this, R.string.no_connection_error);
    }
  }

  @Override
  public void showFamilyMessageFailureView(boolean isLoadMore, BusinessException e) {
    //server error
    if (mAdapter == null) {
      mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
    } else {
      ToastUtils.showToast(this, e.getMessage());
      if (!isLoadMore) {
        mRefreshLayout.setRefreshing(false);
      } else {
        mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.Failure);
      }
    }
  }

  @Override
  public void showNoFamilyMessageView(boolean isLoadMore) {
    // With no first page, an empty result shows the no-data state. An empty load-more marks the
    // footer as having no more, and an empty refresh only stops the spinner, leaving the old items
    // shown.
    if (mAdapter == null) {
      mLoadView.setStatus(LoadView.LoadStatus.No_Data);
    } else if (isLoadMore) {
      mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
    } else {
      mRefreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void showFamilyMessageSuccessView(List<FamilyMessage> messages, boolean isLastPage,
      boolean isLoadMore) {
    // The first success builds the adapter with its load-more and click listeners and reveals the
    // list.
    if (mAdapter == null) {
      //init
      mRefreshLayout.setVisibility(View.VISIBLE);
      mLoadView.setStatus(LoadView.LoadStatus.Normal);
      mAdapter = new FamilyMessageAdapter(this, mRecyclerView, messages);
      mAdapter.setOnLoadMoreListener(new AbstractCommonAdapter.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
          mPresenter.getFamilyMessages(true);
        }
      });
      mAdapter.setOnFamilyMessageClickedListener(
          new FamilyMessageAdapter.OnFamilyMessageClickedListener() {
            @Override public void onJoinFamilyClicked(int position, FamilyMessage message) {
              mDialog.show();
              // A join shows the blocking dialog before its request, while a merge sends its
              // request without one. Both pass the item position so the result can update that
              // row.
              mPresenter.joinFamily(position, message.getId(), 1);
            }

            @Override public void onMergeFamilyClicked(int position, FamilyMessage message) {
              mPresenter.mergeFamily(position, message.getId(), 1);
            }
          });
      mRecyclerView.setAdapter(mAdapter);
    } else {
      // A load-more appends the page; a refresh replaces the data and stops the spinner.
      if (isLoadMore) {
        mAdapter.appendData(messages);
      } else {
        mAdapter.refreshData(messages);
        if (!isLoadMore) {
          mRefreshLayout.setRefreshing(false);
        }
      }
    }
    // The footer shows NoMore on the last page and Loading otherwise, which keeps load-more
    // available. A refresh that returns the last page, for example, still ends with NoMore.
    mAdapter.setLoadStatus(isLastPage ? AbstractCommonAdapter.LoadStatus.NoMore
        : AbstractCommonAdapter.LoadStatus.Loading);
  }

  @Override
  public void showJoinFamilyFailureView(BusinessException e) {
    mDialog.dismiss();
    ToastUtils.showToast(this, e.getMessage());
  }

  @Override
  public void showJoinFamilySuccessView(int position) {
    mDialog.dismiss();
    // Updates only the row at the position that was passed to joinFamily.
    mAdapter.updateMessageStatusWithPosition(position);
  }

}
