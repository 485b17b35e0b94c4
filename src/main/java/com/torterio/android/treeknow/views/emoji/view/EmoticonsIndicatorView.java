/*
 * Draws one small square dot per page in a centred horizontal row, the current page's dot in the
 * darker colour. init builds the dots with the first one lit, and playTo repaints them for a new
 * page.
 */
package com.torterio.android.treeknow.views.emoji.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of page dots; the dot of the current page is dark.
 */
public class EmoticonsIndicatorView extends LinearLayout {

    private static final int COLOR_ON = Color.parseColor("#888888");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    public EmoticonsIndicatorView(Context context) {
        this(context, null);
    }

    public EmoticonsIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void init(int count) {
        removeAllViews();
        // Six density-independent pixels; half of that as margin on each side leaves a gap of one
        // dot size, e.g. 12px dots 12px apart at density 2.
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = size / 2;
            lp.rightMargin = size / 2;
            dot.setBackgroundColor(i == 0 ? COLOR_ON : COLOR_OFF);
            addView(dot, lp);
        }
    }

    public void playTo(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside 0..count-1 leaves every dot unlit.
            getChildAt(i).setBackgroundColor(i == position ? COLOR_ON : COLOR_OFF);
        }
    }
}
