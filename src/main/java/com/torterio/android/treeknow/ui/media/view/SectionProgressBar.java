/*
 * Draws a recording progress bar against a total duration. The break points are cumulative times
 * in milliseconds. While the state is START, getProgressTime adds the time since the last state
 * change, and onDraw keeps requesting frames so the bar grows. Nothing is drawn until setTotalTime
 * gives a positive total. setCurrentState, addBreakPointTime and reset use postInvalidate, so they
 * can be called from a thread other than the UI thread.
 */
package com.torterio.android.treeknow.ui.media.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.LinkedList;

/**
 * 分段录制进度条：已录制的部分用进度色绘制，各段之间画出断点，
 * 另画出最短时长标记；录制中按流逝的时间向前推进。
 */
public class SectionProgressBar extends View {

    public enum State {
        START, PAUSE
    }

    /**
     * Widths are in pixels. A break is drawn to the left of its position, and the minimum-duration
     * mark to the right of it.
     */
    private static final int BREAK_POINT_WIDTH = 4;
    private static final int FIRST_POINT_WIDTH = 2;

    private final Paint mBarPaint = new Paint();
    private final Paint mBreakPaint = new Paint();
    private final Paint mFirstPointPaint = new Paint();

    /**
     * Each entry is the total recorded time at the end of a section, so the last entry is the
     * length recorded before the current section.
     */
    private final LinkedList<Long> mBreakPointTimes = new LinkedList<>();
    private long mFirstPointTime;
    private long mTotalTime;
    private volatile State mCurrentState = State.PAUSE;
    private long mStateStartTime;

    public SectionProgressBar(Context context) {
        this(context, null);
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarPaint.setColor(Color.GREEN);
        mBreakPaint.setColor(Color.WHITE);
        mFirstPointPaint.setColor(Color.GRAY);
    }

    public void setFirstPointTime(long millis) {
        mFirstPointTime = millis;
        invalidate();
    }

    public void setTotalTime(Context context, long millis) {
        mTotalTime = millis;
        invalidate();
    }

    public void setBarColor(int color) {
        mBarPaint.setColor(color);
        invalidate();
    }

    public void setCurrentState(State state) {
        mCurrentState = state;
        // The start of the current section's timing. getProgressTime measures elapsed time from
        // here with the same uptime clock.
        mStateStartTime = SystemClock.uptimeMillis();
        postInvalidate();
    }

    public State getCurrentState() {
        return mCurrentState;
    }

    public void addBreakPointTime(long millis) {
        mBreakPointTimes.add(millis);
        postInvalidate();
    }

    public void removeLastBreakPoint() {
        if (!mBreakPointTimes.isEmpty()) {
            mBreakPointTimes.removeLast();
        }
        postInvalidate();
    }

    /**
     * Clears only the sections and the state. The total and the minimum mark stay as set.
     */
    public void reset() {
        mBreakPointTimes.clear();
        mCurrentState = State.PAUSE;
        postInvalidate();
    }

    /**
     * 当前进度（毫秒）：最后一个断点，录制中再加上本段已流逝的时间
     */
    public long getProgressTime() {
        long time = mBreakPointTimes.isEmpty() ? 0 : mBreakPointTimes.getLast();
        if (mCurrentState == State.START) {
            time += SystemClock.uptimeMillis() - mStateStartTime;
        }
        // With a last break of 3000, START set 1500 ms ago and a total of 10000, the result is
        // 4500. A result of 12000 would be capped at 10000. A total of 0 means no cap.
        return mTotalTime > 0 ? Math.min(time, mTotalTime) : time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also avoids dividing by zero on the next line.
        if (mTotalTime <= 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // For a width of 1000 px and a total of 10000 ms, this is 0.1 px per ms, so a break at
        // 3000 sits at x = 300.
        float pxPerMs = width * 1f / mTotalTime;

        canvas.drawRect(0, 0, getProgressTime() * pxPerMs, height, mBarPaint);
        for (Long time : mBreakPointTimes) {
            float x = time * pxPerMs;
            canvas.drawRect(x - BREAK_POINT_WIDTH, 0, x, height, mBreakPaint);
        }
        // The mark is skipped when it is unset or not inside the bar.
        if (mFirstPointTime > 0 && mFirstPointTime < mTotalTime) {
            float x = mFirstPointTime * pxPerMs;
            canvas.drawRect(x, 0, x + FIRST_POINT_WIDTH, height, mFirstPointPaint);
        }
        if (mCurrentState == State.START) {
            // Requests another frame only while recording, so a paused bar stops redrawing.
            postInvalidateOnAnimation();
        }
    }
}
