/*
 * Manages a grid of chosen image or file paths, shown three per row with a trailing "add" tile,
 * capped at 9 entries in total. mImages holds real entries at the front and, while there is room,
 * one non-image add entry at the end. addImage and addImages insert at the front and trim from the
 * end, and the delete click removes an entry and restores the add tile when it is missing.
 * getImages turns the real entries into File objects. The add tile only forwards to
 * onAddImageClicked.
 */
package com.torterio.android.treeknow.ui.forum.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DensityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectImageAdapter extends RecyclerView.Adapter<SelectImageAdapter.ImageViewHolder> {
    /**
     * The type only chooses which delete icon each row shows.
     */
    public enum Type {
        File,
        Image
    }

    private Context mContext;
    private LayoutInflater mInflater;
    private int mItemSize;
    private List<Image> mImages;
    private Type mType;

    /**
     * One grid entry. When isImage is false it is the add tile and file is unused.
     */
    private class Image {
        boolean isImage;
        String file;
    }

    public SelectImageAdapter(Context context, Type type) {
        mContext = context;
        mType = type;
        int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        int imagePadding = DensityUtils.dip2px(context, 6);
        // Three equal columns fit between the activity margins with two 6dp gaps. For example, at
        // 1080px wide with 48px margins and 18px padding, (1080 - 96 - 36) / 3 gives 316.
        mItemSize = (int)((AppUtils.getScreenWidth(context) - leftMargin - rightMargin - imagePadding * 2) / 3);
        mInflater = LayoutInflater.from(context);
        mImages = new ArrayList<>();
        Image addImage = new Image();
        addImage.isImage = false;
        mImages.add(addImage);
    }

    /**
     * The newest path goes first. At 8 images plus the add tile, adding one makes 10 entries, so
     * the last entry (the add tile) is dropped, leaving 9 images. Once 9 images are present, each
     * further add drops the oldest image from the end.
     */
    public void addImage(String path) {
        Image image = new Image();
        image.isImage = true;
        image.file = path;
        mImages.add(0, image);
        if (mImages.size() > 9) {
            mImages.remove(mImages.size() - 1);
        }
        notifyDataSetChanged();
    }

    /**
     * Inserting from the end keeps the paths in their given order at the front. Trailing entries
     * are removed until 9 remain, and nothing is notified.
     */
    public void addImages(List<String> paths) {
        for (int i = paths.size() - 1; i >= 0; --i) {
            String path = paths.get(i);
            Image image = new Image();
            image.isImage = true;
            image.file = path;
            mImages.add(0, image);
        }
        while (mImages.size() > 9) {
            mImages.remove(mImages.size() - 1);
        }
    }

    /**
     * Returns null when only one entry exists, which is the lone add tile. Otherwise it returns
     * only the real entries as files, in grid order.
     */
    public List<File> getImages() {
        if (mImages.size() > 1) {
            List<File> files = new ArrayList<>();
            for (Image image : mImages) {
                if (image.isImage) {
                    files.add(new File(image.file));
                }
            }
            return files;
        }

        return null;
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_select_image_grid, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.bindData(mImages.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        View container;
        ImageView imageView;
        ImageButton deleteView;
        ImageButton addView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_select_image_grid_container);
            imageView = itemView.findViewById(R.id.item_select_image_grid_img);
            deleteView = itemView.findViewById(R.id.item_select_image_grid_delete);
            deleteView.setImageResource(mType == Type.Image ? R.mipmap.delete_image : R.mipmap.delete_file);
            addView = itemView.findViewById(R.id.item_select_image_grid_add);
        }

        public void bindData(Image image, final int position) {
            if (image.isImage) {
                ViewGroup.LayoutParams lp = container.getLayoutParams();
                lp.width = mItemSize;
                lp.height = mItemSize;
                container.setLayoutParams(lp);
                container.setVisibility(View.VISIBLE);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(image.file, options);
                float ratio = options.outWidth * 1.0f / options.outHeight;
                int rawSide = Math.max(options.outWidth, options.outHeight);
                if (rawSide > mItemSize) {
                    if (options.outWidth > options.outHeight) { // 宽度大，x固定
                        options.inSampleSize = options.outWidth / mItemSize;
                        options.outWidth = mItemSize;
                        options.outHeight = Math.round(mItemSize / ratio);
                    }
                    else {
                        options.inSampleSize = options.outHeight / mItemSize;
                        options.outWidth = Math.round(mItemSize * ratio);
                        options.outHeight = mItemSize;
                    }
                }
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(image.file, options);
                imageView.setImageBitmap(bitmap);
                addView.setVisibility(View.GONE);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the file from disk only when it sits under the external cache
                        // directory. Files chosen from elsewhere are only removed from the list.
                        if (mImages.get(position).file.startsWith(mContext.getExternalCacheDir().getAbsolutePath())) {
                            new File(mImages.get(position).file).delete();
                        }
                        // After a removal, if the last entry is a real image the grid was full, so
                        // the add tile is appended again. The full rebind that follows gives every
                        // delete listener its new position.
                        mImages.remove(position);
                        if (mImages.get(mImages.size() - 1).isImage) {
                            Image addImage = new Image();
                            addImage.isImage = false;
                            mImages.add(addImage);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            else {
                // The add tile gets the same square size as the image cells and hides the image
                // container.
                ViewGroup.LayoutParams lp = addView.getLayoutParams();
                lp.width = mItemSize;
                lp.height = mItemSize;
                addView.setLayoutParams(lp);
                container.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mOnItemClickedListener == null) return;
                        mOnItemClickedListener.onAddImageClicked();
                    }
                });
            }
        }
    }

    private OnItemClickedListener mOnItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mOnItemClickedListener = listener;
    }

    public interface OnItemClickedListener {
        void onAddImageClicked();
    }
}
