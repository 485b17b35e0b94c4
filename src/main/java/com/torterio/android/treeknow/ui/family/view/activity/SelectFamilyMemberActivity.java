/*
 * Lets the user pick one family member from a list fetched by SelectFamilyMemberPresenter and
 * returns that member to the caller. The first fetch starts in onCreateOptionsMenu, once the
 * submit item exists, because the first successful result looks that item up to reveal it and
 * creates the list adapter. Later fetches come from pull-to-refresh or the LoadView's reload
 * button and feed the same adapter. Each result callback first stops the refresh spinner.
 * Submitting with nothing selected shows a toast and keeps the screen open; otherwise the
 * selection goes back under "data" with RESULT_OK.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.family.adapter.SelectFamilyMemberAdapter;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.presenter.SelectFamilyMemberPresenter;
import com.torterio.android.treeknow.ui.family.view.ISelectFamilyMemberView;
import com.torterio.android.treeknow.utils.ToastUtils;
import com.torterio.android.treeknow.views.LineDividerDecoration;
import com.torterio.android.treeknow.views.LoadView;

import java.util.List;

/**
 * 选择家庭成员Activity
 */
public class SelectFamilyMemberActivity extends BaseActivity implements ISelectFamilyMemberView {
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private LoadView mLoadView;
    /**
     * Null until the first successful fetch; its null state marks whether the list has been set up
     * yet.
     */
    private SelectFamilyMemberAdapter mAdapter;
    private SelectFamilyMemberPresenter mPresenter;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_select_family_member);
        initData();
        initView();
    }

    private void initData() {
        mPresenter = new SelectFamilyMemberPresenter(this, mActive);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.activity_select_family_member_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.select_family_member);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_submit) {
                    // mAdapter is null if the members never loaded, and both cases count as no
                    // selection.
                    if (mAdapter == null || mAdapter.getSelectedFamilyMember() == null) {
                        ToastUtils.showToast(getBaseContext(), R.string.err_family_member_empty);
                        return true;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("data", mAdapter.getSelectedFamilyMember());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                // Any other item is consumed without any action.
                return true;
            }
        });
        mLoadView = (LoadView) findViewById(R.id.activity_select_family_member_load);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.activity_select_family_member_refresh);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_select_family_member_listview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        LineDividerDecoration divider = new LineDividerDecoration(this);
        mRecyclerView.addItemDecoration(divider);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPresenter.getFamilyMembers();
            }
        });
        mLoadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mPresenter.getFamilyMembers();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_submit);
        item.setTitle(R.string.send);
        // Hidden until the first successful fetch shows it; setTitle replaces the menu's own title
        // with the send text.
        item.setVisible(false);
        item.setEnabled(true);
        // Loading starts here rather than in onCreate, so menu_submit exists when
        // showFamilyMemberSuccessView calls findItem on it.
        mPresenter.getFamilyMembers();
        return true;
    }

    @Override
    public void showNetworkErrorView() {
        // Stops the pull-to-refresh spinner, whatever the outcome of the fetch.
        mRefreshLayout.setRefreshing(false);
        mLoadView.setStatus(LoadView.LoadStatus.Network_Error);
    }

    @Override
    public void showFamilyMemberFailureView(BusinessException e) {
        mRefreshLayout.setRefreshing(false);
        mLoadView.setStatus(LoadView.LoadStatus.Request_Failure, e.getMessage());
    }

    @Override
    public void showNoFamilyMembersView() {
        mRefreshLayout.setRefreshing(false);
        mLoadView.setStatus(LoadView.LoadStatus.No_Data);
    }

    @Override
    public void showFamilyMemberSuccessView(List<FamilyMember> memberList) {
        mRefreshLayout.setRefreshing(false);
        // On the first success the screen switches from the LoadView to the list, reveals the
        // submit item and builds the adapter; later refreshes only replace the adapter's data.
        if (mAdapter == null) {
            mLoadView.setStatus(LoadView.LoadStatus.Normal);
            mRefreshLayout.setVisibility(View.VISIBLE);
            MenuItem item = mToolbar.getMenu().findItem(R.id.menu_submit);
            item.setVisible(true);
            mAdapter = new SelectFamilyMemberAdapter(this, mRecyclerView, memberList);
            mRecyclerView.setAdapter(mAdapter);
            // No load-more listener is set up here, so the adapter is told that no more items
            // follow.
            mAdapter.setLoadStatus(AbstractCommonAdapter.LoadStatus.NoMore);
        } else {
            mAdapter.refreshData(memberList);
        }
    }
}
