/*
 * Inflates the community layout once, caches it, and detaches it from any former parent before
 * returning it; initData, initViews and lazyLoad have empty bodies, so the screen loads and reacts
 * to nothing.
 */
package com.torterio.android.treeknow.ui.forum.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseFragment;

public class CommunityFragment extends BaseFragment {
    private View mContentView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_community, container, false);
            initData();
            initViews();
        }
        // Detached first because a View can have only one parent.
        ViewGroup parent = (ViewGroup) mContentView.getParent();
        if (parent != null) {
            parent.removeView(mContentView);
        }
        return mContentView;
    }


    /**
     * 初始化数据
     */
    private void initData() {
    }


    @Override
    protected void lazyLoad() {
    }

    /**
     * 初始化视图
     */
    private void initViews() {
    }
}
