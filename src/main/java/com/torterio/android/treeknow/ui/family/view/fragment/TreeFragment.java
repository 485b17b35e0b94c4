/*
 * Shows the tree entry screen: a toolbar, a header image sized from the screen width, and an enter
 * button that sends logged-in users to FamilyHomeActivity and everyone else to LoginActivity.
 */
package com.torterio.android.treeknow.ui.family.view.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.ui.base.BaseFragment;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyHomeActivity;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.utils.StatusBarUtils;
import com.torterio.android.treeknow.views.RoundedImageView;

/**
 * 知识树Fragment
 */

public class TreeFragment extends BaseFragment {

    private View mRootView;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached so setup runs only once, and a reused view is detached from
        // its old parent before it is returned.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_tree, container, false);
            initData();
            initViews();
        }

        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null) {
            parent.removeView(mRootView);
        }

        return mRootView;
    }

    private void initViews() {

        // From API 19 the app bar placeholder is shown and padded by the status bar height, so the
        // content starts below the status bar.
        if(Build.VERSION.SDK_INT >= 19) {
            View statusBar = mRootView.findViewById(R.id.fragment_tree_appbar);
            statusBar.setVisibility(View.VISIBLE);
            statusBar.setPadding(0, StatusBarUtils.getStatusBarHeight(getContext()), 0, 0);
        }

        Toolbar toolbar = mRootView.findViewById(R.id.fragment_tree_toolbar);
        toolbar.setTitle(R.string.tree_title);

        // The header is the screen width minus 30dp wide and 0.508 times that high; on a 1080 px
        // screen where 30dp is 90 px this gives 990 by 502, because the cast truncates 502.92.
        int width = AppUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 30);
        View header = mRootView.findViewById(R.id.fragment_tree_toolbar_item);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.width = width;
        params.height = (int) (width * 0.508f);
        header.setLayoutParams(params);

        RoundedImageView treeImage = mRootView.findViewById(R.id.fragment_tree_img);
        treeImage.setImageUrl("http://assets.app.example/family_tree.png");
        mRootView.findViewById(R.id.fragment_tree_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked when the button is clicked, so a login made after the
                // view was built is taken into account.
                if(UserManager.getInstance(getContext()).isUserLogined()) {
                    jumpToActivity(FamilyHomeActivity.class);
                }else {
                    jumpToActivity(LoginActivity.class);
                }
            }
        });
    }

    private void initData() {
    }

    /**
     * Nothing to load, since initViews sets up all content.
     */
    @Override
    protected void lazyLoad() {

    }
}
