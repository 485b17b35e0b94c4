package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize): a thumbnail given as a resource id. The
 * text share of this stand-in carries no image.
 */
public class UMImage {

    private int mResId;

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}
