/*
 * Shows one tree's name, description and image, read from the fragment's arguments, in a root view
 * that is built once and then reused. On its first call createView inflates the layout and fills
 * it from the arguments. Later calls return the same root after detaching it from any earlier
 * parent. The decoded bitmap is kept in a field so that onDestroy can recycle it.
 */
package com.torterio.android.treeknow.ui.game.view.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseFragment;

public class SelectTreeFragment extends BaseFragment {

    private View mRootView;

    private String mName, mDesc;
    private int mImageId;
    private Bitmap mBitmap;

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating and binding happen only on the first call for this instance, so the arguments
        // are read only once and later calls reuse the cached root.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_select_tree, container, false);
            initData();
            initViews();
        }
        // A view can have only one parent, and adding one that already has a parent throws
        // IllegalStateException, so the cached root is detached before it is returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * This must run before initViews, which uses these fields, and it needs arguments to have been
     * set with the keys "name", "desc" and "imgId".
     */
    private void initData() {
        Bundle bundle = getArguments();
        mName = bundle.getString("name");
        mDesc = bundle.getString("desc");
        mImageId = bundle.getInt("imgId");
    }

    private void initViews() {
        TextView nameView = mRootView.findViewById(R.id.activity_select_tree_name);
        TextView descView = mRootView.findViewById(R.id.activity_select_tree_desc);
        ImageView imageView = mRootView.findViewById(R.id.activity_select_tree_img);
        nameView.setText(mName);
        descView.setText(mDesc);
        // The decoded bitmap is kept in mBitmap so that onDestroy can recycle it.
        mBitmap = BitmapFactory.decodeResource(getResources(), mImageId);
        imageView.setImageBitmap(mBitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRecycled check and the null reset stop the same bitmap from being recycled twice.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
