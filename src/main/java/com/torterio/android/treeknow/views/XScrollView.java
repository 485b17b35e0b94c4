/*
 * Passes each scroll position change on to one optional listener, with the new and old x and y
 * scroll offsets, after ScrollView has handled it.
 */
package com.torterio.android.treeknow.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position changes.
 */
public class XScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChange(ScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private OnScrollChangedListener mListener;

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The parent runs first so its own scroll handling is complete before the listener sees
        // the change.
        super.onScrollChanged(x, y, oldX, oldY);
        if (mListener != null) {
            mListener.onScrollChange(this, x, y, oldX, oldY);
        }
    }
}
