package com.torterio.android.treeknow.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.torterio.android.treeknow.R;

/**
 * A {@link NetworkImageView} clipped to an oval (a circle when square), or to a rounded
 * rectangle when the layout gives app:rivCornerRadius.
 */
public class RoundedImageView extends NetworkImageView {

    private float mCornerRadius;
    private Path mClipPath = new Path();
    private RectF mBounds = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        mCornerRadius = ta.getDimension(R.styleable.RoundedImageView_rivCornerRadius, 0);
        ta.recycle();
    }

    /**
     * The picture shown while there is no URL, while it loads and when it fails.
     */
    public void setDefaultImageResId(int resId) {
        mDefaultImageResId = resId;
        if (getDrawable() == null) {
            showDefaultImage();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mBounds.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        if (mCornerRadius > 0) {
            mClipPath.addRoundRect(mBounds, mCornerRadius, mCornerRadius, Path.Direction.CW);
        } else {
            mClipPath.addOval(mBounds, Path.Direction.CW);
        }
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
