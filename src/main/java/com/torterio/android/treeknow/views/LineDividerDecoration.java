/*
 * Adds mHeight pixels of space below each list item and paints a grey bar of that height into the
 * gap. The bar spans the list's width inside its left and right padding.
 */
package com.torterio.android.treeknow.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin grey line under every row of a vertical list.
 */
public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    private int mHeight;
    private Paint mPaint = new Paint();

    public LineDividerDecoration(Context context) {
        // The default thickness is one pixel.
        this(context, 1);
    }

    /**
     * @param heightPx the line's thickness in pixels
     */
    public LineDividerDecoration(Context context, int heightPx) {
        mHeight = heightPx;
        mPaint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom offset is reserved, so the first row has no line above it.
        outRect.set(0, 0, 0, mHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // Keeps the bar inside the list's horizontal padding.
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only children that are currently laid out are visited, so off-screen rows cost nothing.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The bar starts below the child's bottom margin, so it lands in the reserved gap
            // rather than over the margin.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
