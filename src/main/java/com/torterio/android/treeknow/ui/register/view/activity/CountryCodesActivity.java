/*
 * Shows an indexed, scrollable list of country codes and returns the picked code to the caller.
 * onCreate builds the presenter before the views because initViews ends by asking the presenter
 * for data, and the presenter calls back into setRecyclerViewData synchronously. That method
 * attaches the adapter and feeds the same list to the index bar and the sticky header decoration.
 * On a row click it sets RESULT_OK with the code under the extra key "code" and finishes.
 */
package com.torterio.android.treeknow.ui.register.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.ui.register.adapter.CountryCodeAdapter;
import com.torterio.android.treeknow.ui.register.model.CountryCode;
import com.torterio.android.treeknow.ui.register.presenter.CountryCodePresenter;
import com.torterio.android.treeknow.ui.register.view.ICounrtyCodesView;
import com.torterio.android.treeknow.views.index_bar.IndexBar;
import com.torterio.android.treeknow.views.index_bar.suspension.SuspensionDecoration;

import java.util.List;

public class CountryCodesActivity extends BaseActivity implements ICounrtyCodesView {

    private RecyclerView recyclerView;
    private IndexBar indexBar;
    private CountryCodePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_country_codes);
        // Must run before initViews, since initViews calls mPresenter.getCountryCodes and would
        // throw NullPointerException if the presenter were still null.
        initData();
        initViews();
    }

    private void initData() {
        mPresenter = new CountryCodePresenter(this, mActive);
    }

    private void initViews() {
        recyclerView = findViewById(R.id.activity_country_codes_recyclerview);
        //设置recyclerview的layoutmanager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        //设置索引条
        indexBar = findViewById(R.id.activity_country_codes_index_bar);
        // The index bar gets the list's own layout manager here, before any data exists;
        // setRecyclerViewData later only supplies its source list.
        indexBar.setNeedRealIndex(true)
                .setLayoutManager(layoutManager);//设置RecyclerView的LayoutManager
        //初始化数据
        mPresenter.getCountryCodes();
    }


    //返回按钮点击事件
    public void onBackClicked(View view) {
        this.finish();
    }

    //初始化recycler view的数据
    @Override
    public void setRecyclerViewData(List<CountryCode> list) {
        // The adapter, index bar and decoration all receive this same list reference, so they read
        // one list.
        final CountryCodeAdapter adapter = new CountryCodeAdapter(this, list);
        //recyclerview 的列表项点击事件
        adapter.setOnItemClickedListener(new CountryCodeAdapter.OnItemClickedListener() {
            @Override
            public void onItemClicked(CountryCode countryCode) {
                Intent data = new Intent();
                data.putExtra("code", countryCode.code);
                // The caller gets the dialing code from the "code" extra of the result Intent; the
                // country name is not returned.
                setResult(RESULT_OK, data);
                CountryCodesActivity.this.finish();
            }
        });
        recyclerView.setAdapter(adapter);
        //刷新索引条
        indexBar.setSourceDatas(list).invalidate();
        //添加头部悬浮
        SuspensionDecoration mDecoration = new SuspensionDecoration(this, list);
        recyclerView.addItemDecoration(mDecoration);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }
}
