/*
 * Supplies one notice page. It inflates fragment_notice on the first createView call, then returns
 * the same view on every later call, detaching it from any previous parent first.
 */
package com.torterio.android.treeknow.ui.notice.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseFragment;

/**
 * 消息通知类型Fragment
 */

public class NoticeFragment extends BaseFragment {

    private View mContentView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mContentView == null) {

            mContentView = inflater.inflate(R.layout.fragment_notice, container, false);

            //初始化数据
            initData();
            //初始化视图
            initViews();

        }

        // A cached view may still sit in the pager's old container; removing it avoids the
        // exception for adding a child that already has a parent.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }

    private void initData() {

    }

    private void initViews() {

    }

    @Override
    protected void lazyLoad() {

    }
}
