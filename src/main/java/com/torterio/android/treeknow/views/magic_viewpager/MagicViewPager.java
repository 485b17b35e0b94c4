package com.torterio.android.treeknow.views.magic_viewpager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A ViewPager that animates the two pages of a swipe with a {@link TransitionEffect}. Its
 * adapter registers each page (a View or a Fragment) with setObjectForPosition from
 * instantiateItem, so the pager finds the page views to move.
 */
public class MagicViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, RotateDown
    }

    /** Rotation of a page that is fully off screen, in degrees. */
    private static final float ROTATION_MAX = 15.0f;

    private TransitionEffect mEffect = TransitionEffect.Standard;
    private SparseArray<Object> mObjects = new SparseArray<>();

    public MagicViewPager(Context context) {
        super(context);
    }

    public MagicViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjects.put(position, obj);
    }

    private View findViewFromObject(int position) {
        Object obj = mObjects.get(position);
        if (obj instanceof View) {
            return (View) obj;
        } else if (obj instanceof Fragment) {
            return ((Fragment) obj).getView();
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        if (mEffect != TransitionEffect.RotateDown) {
            return;
        }
        // The left page turns away clockwise about its bottom centre while the right one
        // turns in from the other side; both stand upright when a page is settled.
        rotate(findViewFromObject(position), ROTATION_MAX * offset);
        rotate(findViewFromObject(position + 1), -ROTATION_MAX * (1 - offset));
    }

    private void rotate(View view, float degrees) {
        if (view == null) {
            return;
        }
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight());
        view.setRotation(degrees);
    }
}
