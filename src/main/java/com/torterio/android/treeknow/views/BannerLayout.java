/*
 * Shows a row of pictures from URLs in a ViewPager that fills the frame, with a one-line title
 * strip laid over its bottom edge. setViewUrls stores the URL and title lists by reference and
 * installs a fresh adapter that builds one NetworkImageView per page. The adapter, the title strip
 * and the autoplay task all read those two lists. Selecting a page updates the title. The autoplay
 * task reposts itself every AUTO_PLAY_DELAY ms. It runs only while the view is attached:
 * setAutoPlay starts it, onAttachedToWindow restarts it, and onDetachedFromWindow removes it.
 */
package com.torterio.android.treeknow.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pictures from URLs in a pager with the current one's title along the bottom. With autoplay on
 * it moves to the next picture (after the last, the first) every few seconds while attached.
 */
public class BannerLayout extends FrameLayout {

    /**
     * Gets the index into the URL list of the page that was tapped.
     */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Milliseconds, since postDelayed takes its delay in ms.
     */
    private static final long AUTO_PLAY_DELAY = 4000;

    private ViewPager mPager;
    private TextView mTitleView;
    private List<String> mUrls = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private boolean mAutoPlay;
    private OnBannerItemClickListener mOnBannerItemClickListener;

    /**
     * Each run advances one page and schedules the next, so the loop continues until
     * removeCallbacks takes it off the queue.
     */
    private final Runnable mAutoPlayTask = new Runnable() {
        @Override
        public void run() {
            // With zero or one page there is nothing to move to, but the task still reposts, so it
            // starts advancing once more URLs arrive. With 3 URLs on page 2, (2 + 1) % 3 = 0 wraps
            // back to the first page.
            if (mUrls.size() > 1) {
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mUrls.size());
            }
            postDelayed(this, AUTO_PLAY_DELAY);
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleView = new TextView(context);
        mTitleView.setTextColor(Color.WHITE);
        // Black with alpha 0x66 out of 0xFF, so the picture shows through the strip.
        mTitleView.setBackgroundColor(0x66000000);
        mTitleView.setSingleLine(true);
        // 8dp in pixels; at density 2 this gives 16 px left and right and 8 px top and bottom.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        mTitleView.setPadding(padding, padding / 2, padding, padding / 2);
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // Added once here, so it keeps working across the adapter swaps in setViewUrls.
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
    }

    public void setViewUrls(List<String> urls, List<String> titles) {
        // A null list becomes empty, so getCount returns 0 and showTitle hides the strip.
        mUrls = urls == null ? new ArrayList<String>() : urls;
        mTitles = titles == null ? new ArrayList<String>() : titles;
        mPager.setAdapter(new BannerAdapter());
        // The title for the first page is set directly rather than waiting for a page-selected
        // callback.
        showTitle(0);
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        // Any pending run is removed first, so repeated calls never leave two loops posting.
        removeCallbacks(mAutoPlayTask);
        // While detached nothing is posted; onAttachedToWindow calls this again with the stored
        // flag.
        if (autoPlay && isAttachedToWindow()) {
            postDelayed(mAutoPlayTask, AUTO_PLAY_DELAY);
        }
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mOnBannerItemClickListener = listener;
    }

    private void showTitle(int position) {
        // The title list may be shorter than the URL list. With 3 URLs and 2 titles, page 2 has no
        // title and the strip is hidden.
        boolean hasTitle = position < mTitles.size() && mTitles.get(position) != null;
        mTitleView.setText(hasTitle ? mTitles.get(position) : "");
        mTitleView.setVisibility(hasTitle ? VISIBLE : GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoPlay(mAutoPlay);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop before detaching, so the runnable does not keep firing for a view that is
        // off screen.
        removeCallbacks(mAutoPlayTask);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the image view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            NetworkImageView imageView = new NetworkImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A page built again for a URL it has loaded before gets its picture from
            // NetworkImageView's shared cache.
            imageView.setImageUrl(mUrls.get(position));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after the pages were built
                    // still gets the clicks.
                    if (mOnBannerItemClickListener != null) {
                        mOnBannerItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
