/*
 * Opens a detail screen for one goods item. It sets a white status bar, its layout, and a toolbar
 * whose back arrow finishes the activity. The item id comes from the intent extra id, which
 * GoodsActivity supplies on item click, and defaults to -1 when that extra is absent.
 */
package com.torterio.android.treeknow.ui.goods.view.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;

public class GoodsDetailActivity extends BaseActivity {

        private int mId;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStatusBarColor(Color.WHITE);
            // setContentView must come before initViews, because findViewById searches only the
            // layout that this call installs.
            setContentView(R.layout.activity_goods_detail);
            initData();
            initViews();
        }

        private void initData() {
            mId = getIntent().getIntExtra("id", -1);
        }

        private void initViews() {
            Toolbar toolbar = (Toolbar) findViewById(R.id.activity_goods_detail_toolbar);
            setSupportActionBar(toolbar);
            toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
