/*
 * Feeds a grid of picked videos, newest first, followed by an add tile while fewer than three
 * videos are shown. Each entry is a Video whose isVideo flag tells a real clip from the add tile.
 * addVideo prepends and trims, the delete button removes an entry and restores the add tile, and
 * both refresh the whole grid. Tile taps go to an OnItemClickedListener, and getVideos hands the
 * picked clips back as a cover-to-file map.
 */
package com.torterio.android.treeknow.ui.cloud.adapter;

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
import com.torterio.android.treeknow.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectVideoAdapter extends RecyclerView.Adapter<SelectVideoAdapter.VideoViewHolder> {

    private OnItemClickedListener mOnItemClickedListener;

    private Context mContext;

    /**
     * Side of a square tile in pixels, shared by video tiles and the add button.
     */
    private int mItemSize;

    private LayoutInflater mInflater;

    private List<Video> mVideos;

    public SelectVideoAdapter(Context context) {
        mContext = context;

        int leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        // Screen width minus both activity margins and two 6dp gaps, split three ways. Example:
        // 1080px width, 48px margins and 18px gaps give (1080 - 96 - 36) / 3 = 316.
        mItemSize = (int) ((AppUtils.getScreenWidth(mContext) - leftMargin - rightMargin
                - DensityUtils.dip2px(mContext, 6) * 2) / 3f);
        mInflater = LayoutInflater.from(context);

        mVideos = new ArrayList<>();
        Video addItem = new Video();
        addItem.isVideo = false;

        // The grid starts with the add tile alone.
        mVideos.add(addItem);
    }

    public void addVideo(String uri) {
        Video item = new Video();
        item.isVideo = true;
        item.file = uri;
        // The cover is produced once here and kept with the clip's path for binding, clicks and
        // getVideos.
        item.cover = MediaUtils.getVideoCover(mContext, uri);
        mVideos.add(0, item);

        // Keeps at most three entries by dropping the last one. Trace: [v2, v1, add] plus v3 gives
        // four entries and loses the add tile, so three videos fill the grid; a further video
        // would push out the oldest.
        if (mVideos.size() > 3) {
            mVideos.remove(mVideos.size() - 1);
        }

        notifyDataSetChanged();
    }

    /**
     * Returns null when only the add tile is present. Otherwise the map is keyed by cover path,
     * in the order the videos were picked (the grid shows the newest first), and a later video
     * with the same cover replaces an earlier one.
     */
    public Map<String, String> getVideos() {
        if (mVideos.size() > 1) {
            Map<String, String> map = new LinkedHashMap<>();
            for (int i = mVideos.size() - 1; i >= 0; i--) {
                Video video = mVideos.get(i);
                if (video.isVideo) {
                    map.put(video.cover, video.file);
                }
            }
            return map;
        }

        return null;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_select_image_grid, parent, false);
        VideoViewHolder holder = new VideoViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        holder.bindData(mVideos.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        this.mOnItemClickedListener = onItemClickedListener;
    }

    /**
     * A grid entry: file is the video path or uri, cover the path of its cover image, and isVideo
     * false marks the add tile, whose strings stay null.
     */
    public class Video {
        String file;
        String cover;
        boolean isVideo;
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        View container;

        ImageView videoView;

        ImageButton deleteView;

        ImageButton addView;

        public VideoViewHolder(@NonNull View v) {
            super(v);

            container = v.findViewById(R.id.item_select_image_grid_container);
            videoView = (ImageView) v.findViewById(R.id.item_select_image_grid_img);
            deleteView = (ImageButton) v.findViewById(R.id.item_select_image_grid_delete);
            deleteView.setImageResource(R.mipmap.delete_file);
            addView = (ImageButton) v.findViewById(R.id.item_select_image_grid_add);
        }

        /**
         * Video tiles are sized to mItemSize and show a downsampled cover; the add tile instead
         * hides the video container and shows the add button.
         */
        public void bindData(Video item, int position) {
            if (item.isVideo) {
                ViewGroup.LayoutParams params = container.getLayoutParams();
                params.width = mItemSize;
                params.height = mItemSize;
                container.setLayoutParams(params);
                container.setVisibility(View.VISIBLE);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode only fills outWidth and outHeight; no pixels are allocated.
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(item.cover, options);

                final float ratio = options.outWidth * 1.0f / options.outHeight;
                // When the longer side exceeds the tile, inSampleSize is that side divided by the
                // tile size. Example: a 1920x1080 cover and a 316px tile give 1920 / 316 = 6, so
                // the decoder shrinks both sides by at most that factor. Covers that already fit
                // decode at full size.
                if (Math.max(options.outWidth, options.outHeight) > mItemSize) {
                    if (options.outWidth > options.outHeight) {
                        options.inSampleSize = options.outWidth / mItemSize;
                        options.outWidth = mItemSize;
                        options.outHeight = Math.round(mItemSize / ratio);
                    } else {
                        options.inSampleSize = options.outHeight / mItemSize;
                        options.outWidth = Math.round(mItemSize * ratio);
                        options.outHeight = mItemSize;
                    }
                }

                // The second decode reads the pixels with the sample size chosen above.
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                bitmap = BitmapFactory.decodeFile(item.cover, options);
                videoView.setImageBitmap(bitmap);
                videoView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickedListener == null) {
                            return;
                        }

                        // Reports the clip's path and cover, if a listener is set.
                        mOnItemClickedListener.onVideoClicked(item.file, item.cover);
                    }
                });

                addView.setVisibility(View.GONE);
                deleteView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Cover and video are deleted from disk only when the video path lies
                        // under the external cache directory; other picks just leave the grid.
                        if (mVideos.get(position).file.startsWith(mContext.getExternalCacheDir()
                                .getAbsolutePath())) {
                            File file = new File(mVideos.get(position).cover);
                            file.delete();
                            file = new File(mVideos.get(position).file);
                            file.delete();
                        }

                        mVideos.remove(position);
                        // A video in the last slot means the grid was full and had no add tile, so
                        // one is appended. Example: [v3, v2, v1] minus v2 becomes [v3, v1, add].
                        if (mVideos.get(mVideos.size() - 1).isVideo) {
                            Video newItem = new Video();
                            newItem.isVideo = false;
                            mVideos.add(newItem);
                        }

                        // A full refresh rebinds every tile so the positions captured by the
                        // delete listeners match the list again.
                        notifyDataSetChanged();
                    }
                });
            } else {
                // The add button takes the tile size, and the video container is hidden.
                ViewGroup.LayoutParams params = addView.getLayoutParams();
                params.width = mItemSize;
                params.height = mItemSize;
                addView.setLayoutParams(params);
                container.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);
                addView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickedListener == null) {
                            return;
                        }

                        mOnItemClickedListener.onAddVideoClicked();
                    }
                });
            }
        }
    }

    /**
     * Receives taps on the add tile and on a video tile.
     */
    public interface OnItemClickedListener {
        void onAddVideoClicked();

        void onVideoClicked(String uri, String cover);
    }
}
