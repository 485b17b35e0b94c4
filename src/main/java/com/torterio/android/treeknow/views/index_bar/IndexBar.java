/*
 * Draws an index column and scrolls the list of a LinearLayoutManager to the first item whose tag
 * matches the letter under the finger. setSourceDatas tags every item through getIndexTag and
 * rebuilds the shown letters, so setNeedRealIndex must come before it to take effect, and
 * setLayoutManager before any touch. Touch slots are equal slices of the view's height, the same
 * slices onDraw draws in.
 */
package com.torterio.android.treeknow.views.index_bar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torterio.android.treeknow.views.index_bar.bean.BaseIndexPinyinBean;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A column of index letters beside a list. setSourceDatas gives every item its letter (the first
 * letter of its text's pinyin, "#" when there is none); touching a letter scrolls the list to the
 * first item with that letter. The list keeps its own order. The letters are A-Z and #, or with
 * setNeedRealIndex(true) only those the items have.
 */
public class IndexBar extends View {

    private static final String[] ALL_INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private boolean mNeedRealIndex;
    private LinearLayoutManager mLayoutManager;
    private List<? extends BaseIndexPinyinBean> mSourceDatas = new ArrayList<>();
    private List<String> mIndexes = new ArrayList<>(Arrays.asList(ALL_INDEXES));
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The highlighted slot while a finger is down; -1 when none.
     */
    private int mPressedIndex = -1;

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public IndexBar setNeedRealIndex(boolean needRealIndex) {
        mNeedRealIndex = needRealIndex;
        return this;
    }

    public IndexBar setLayoutManager(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        return this;
    }

    public IndexBar setSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas) {
        // The list is held, not copied, and its items' tags are written in place, which
        // SuspensionDecoration reads later.
        mSourceDatas = sourceDatas;
        List<String> real = new ArrayList<>();
        for (BaseIndexPinyinBean bean : sourceDatas) {
            String tag = getIndexTag(bean.getTarget());
            bean.setBaseIndexTag(tag);
            if (!real.contains(tag)) {
                real.add(tag);
            }
        }
        mIndexes.clear();
        for (String index : ALL_INDEXES) {
            // Letters keep the ALL_INDEXES order whatever order the items come in.
            if (!mNeedRealIndex || real.contains(index)) {
                mIndexes.add(index);
            }
        }
        invalidate();
        return this;
    }

    /**
     * "A".."Z" for the first letter of the text's pinyin (or the text's own first letter),
     * "#" otherwise.
     */
    static String getIndexTag(String text) {
        if (TextUtils.isEmpty(text)) {
            return "#";
        }
        // A blank text becomes a space, which ends as "#".
        char c = text.trim().isEmpty() ? ' ' : text.trim().charAt(0);
        String[] pinyin = null;
        try {
            // Any runtime error from the library is ignored and leaves the character itself in
            // use.
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
        } catch (RuntimeException ignored) {
        }
        // Only the first reading counts; e.g. a reading "zhong1" gives 'z', hence "Z". Without a
        // reading the character stays, so "3D" gives "#".
        if (pinyin != null && pinyin.length > 0 && !pinyin[0].isEmpty()) {
            c = pinyin[0].charAt(0);
        }
        c = Character.toUpperCase(c);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndexes.isEmpty()) {
            return;
        }
        // e.g. a height of 540 over 27 letters gives 20px per slot.
        float itemHeight = (float) getHeight() / mIndexes.size();
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        for (int i = 0; i < mIndexes.size(); i++) {
            mPaint.setColor(i == mPressedIndex ? Color.parseColor("#2FB15F") : Color.parseColor("#666666"));
            // Since ascent is negative, subtracting half of ascent plus descent centres the glyphs
            // in the slot; with ascent -11 and descent 3, slot 0 of 20px gets baseline 10 + 4 =
            // 14.
            float baseline = itemHeight * i + itemHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(mIndexes.get(i), getWidth() / 2f, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexes.isEmpty()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps y to a slot; e.g. y 100 on a 540px view with all 27 letters gives 5, "F".
                int index = (int) (event.getY() / getHeight() * mIndexes.size());
                // Clamping keeps drags above or below the view on the first or last letter.
                index = Math.max(0, Math.min(mIndexes.size() - 1, index));
                // Scrolling only when the slot changes avoids repeating it for every move event
                // inside one slot.
                if (index != mPressedIndex) {
                    mPressedIndex = index;
                    scrollTo(mIndexes.get(index));
                    invalidate();
                }
                return true;
            default:
                // Up, cancel and any other action clear the highlight.
                mPressedIndex = -1;
                invalidate();
                return true;
        }
    }

    private void scrollTo(String tag) {
        if (mLayoutManager == null) {
            return;
        }
        // The first match in list order wins; a letter no item has, possible without
        // setNeedRealIndex, leaves the list where it is.
        for (int i = 0; i < mSourceDatas.size(); i++) {
            if (tag.equals(mSourceDatas.get(i).getBaseIndexTag())) {
                mLayoutManager.scrollToPositionWithOffset(i, 0);
                return;
            }
        }
    }
}
