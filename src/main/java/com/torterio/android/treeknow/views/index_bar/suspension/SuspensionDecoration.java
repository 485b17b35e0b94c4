/*
 * Works with items already tagged by IndexBar.setSourceDatas: getItemOffsets leaves a header-high
 * gap above each item whose tag differs from the one before, onDraw paints that letter's header in
 * the gap, and onDrawOver paints the first visible item's letter pinned at the top. The data list
 * must match the adapter's positions, since those positions index it directly.
 */
package com.torterio.android.treeknow.views.index_bar.suspension;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torterio.android.treeknow.views.index_bar.bean.BaseIndexPinyinBean;

import java.util.List;

/**
 * A letter header above the first item of each index letter, and the current letter's header
 * kept at the top of the list while it scrolls (pushed up by the next one). The items' letters
 * come from IndexBar.setSourceDatas.
 */
public class SuspensionDecoration extends RecyclerView.ItemDecoration {

    private List<? extends BaseIndexPinyinBean> mDatas;
    private int mHeaderHeight;
    private float mTextPadding;
    private Paint mBackgroundPaint = new Paint();
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SuspensionDecoration(Context context, List<? extends BaseIndexPinyinBean> datas) {
        mDatas = datas;
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (30 * density);
        mTextPadding = 16 * density;
        mBackgroundPaint.setColor(Color.parseColor("#F2F2F2"));
        mTextPaint.setColor(Color.parseColor("#666666"));
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    private String tagAt(int position) {
        // Returns null out of range, which covers NO_POSITION (-1) for a view being removed and an
        // empty list; tags are also null before setSourceDatas has run.
        if (position < 0 || position >= mDatas.size()) {
            return null;
        }
        return mDatas.get(position).getBaseIndexTag();
    }

    private boolean isFirstOfGroup(int position) {
        String tag = tagAt(position);
        // Item 0 with a tag starts a group; later items do when their tag differs from the
        // previous item's.
        return tag != null && (position == 0 || !tag.equals(tagAt(position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.set(0, isFirstOfGroup(position) ? mHeaderHeight : 0, 0, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isFirstOfGroup(position)) {
                // The gap left by getItemOffsets ends at the child's top, so the header sits just
                // above it.
                int bottom = child.getTop();
                drawHeader(c, parent, tagAt(position), bottom - mHeaderHeight, bottom);
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        // -1 on an empty list, which tagAt turns into null and an early return.
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        String tag = tagAt(first);
        if (tag == null) {
            return;
        }
        int top = parent.getPaddingTop();
        RecyclerView.ViewHolder holder = parent.findViewHolderForLayoutPosition(first);
        // The next letter's header pushes this one up.
        if (holder != null && isFirstOfGroup(first + 1) && holder.itemView.getBottom() < top + mHeaderHeight) {
            top = holder.itemView.getBottom() - mHeaderHeight;
        }
        drawHeader(c, parent, tag, top, top + mHeaderHeight);
    }

    private void drawHeader(Canvas c, RecyclerView parent, String tag, int top, int bottom) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), bottom,
                mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the text vertically between top and bottom, as IndexBar.onDraw does for its
        // letters.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2;
        c.drawText(tag, parent.getPaddingLeft() + mTextPadding, baseline, mTextPaint);
    }
}
