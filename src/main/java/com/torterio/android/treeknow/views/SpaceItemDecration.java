package com.torterio.android.treeknow.views;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same space in pixels around every item of a list or grid.
 */
public class SpaceItemDecration extends RecyclerView.ItemDecoration {

    private int mLeft, mTop, mRight, mBottom;

    public SpaceItemDecration(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLeft, mTop, mRight, mBottom);
    }
}
