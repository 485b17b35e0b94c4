/*
 * Shows a swipeable full-screen gallery. initData reads and checks the intent extras before
 * initViews builds the pager, so the adapter and showIndex always work on a non-null array and a
 * valid start page. Each page is a NetworkImageView made on demand and removed when the pager
 * drops it. A label shows the page number, updated by a page-change listener and once directly at
 * start.
 */
package com.torterio.android.treeknow.ui.media.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.views.NetworkImageView;

/**
 * Pages through the images given in the extra "images" (URLs or paths), starting at "position".
 * A tap on an image closes the preview.
 */
public class ImagePreviewActivity extends BaseActivity {

    private String[] mImages;
    private int mPosition;

    private ViewPager mViewPager;
    private TextView mIndexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView, so the black status bar is in place when the layout first
        // appears.
        setStatusBarColor(Color.BLACK);
        setContentView(R.layout.activity_image_preview);
        initData();
        initViews();
    }

    private void initData() {
        mImages = getIntent().getStringArrayExtra("images");
        // A missing extra becomes an empty array, so getCount returns 0 and no page is built
        // instead of a NullPointerException.
        if (mImages == null) mImages = new String[0];
        mPosition = getIntent().getIntExtra("position", 0);
        // An out-of-range start falls back to the first page. With 3 images, position 5 or -1
        // becomes 0. With no images it stays 0, and the empty pager ignores it.
        if (mPosition < 0 || mPosition >= mImages.length) mPosition = 0;
    }

    private void initViews() {
        mIndexView = (TextView) findViewById(R.id.activity_image_preview_index);
        mViewPager = (ViewPager) findViewById(R.id.activity_image_preview_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the view itself, which instantiateItem returns, so
                // identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A new view is made for each page. The pager keeps only the current page and its
                // neighbours, and destroyItem removes the others.
                NetworkImageView imageView = new NetworkImageView(ImagePreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageUrl(mImages[position]);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The view must be added to the container here. The pager does not add the
                // returned object itself.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Undoes the addView from instantiateItem. Without it, views for pages that were
                // swiped away would pile up in the container.
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // On a fresh pager, moving to page 0 is not a change, so onPageSelected may not fire. The
        // label is therefore set directly on the next line.
        mViewPager.setCurrentItem(mPosition);
        showIndex(mPosition);
    }

    private void showIndex(int position) {
        // Pages are numbered from 1, so position 1 of 3 shows "2/3". An empty gallery shows an
        // empty label rather than "1/0".
        mIndexView.setText(mImages.length == 0 ? "" : (position + 1) + "/" + mImages.length);
    }
}
