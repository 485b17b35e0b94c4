/*
 * Backs a list of video posts below an upload header, each row showing up to three video
 * thumbnails. mData is seeded with a header entry at index 0, and refreshData, appendData and
 * headData change only the rows after it. The overrides below give the base adapter a view type,
 * view holder and binding for each entry. Edit mode is kept on the adapter and on every item, so
 * rows created later inherit it. Upload, play, delete-one-video and share taps are passed to a
 * VideoFileListCallback and are ignored when none is set.
 */
package com.torterio.android.treeknow.ui.cloud.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.cloud.model.Video;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.views.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class VideoFileAdapter extends AbstractCommonAdapter<VideoFileAdapter.VideoFileItem> {

    /**
     * View types, also stored on each item; getSubItemViewType returns the item's own value.
     */
    private final int TYPE_HEADER = 0;

    private final int TYPE_NORMAL = 1;

    /**
     * Current edit mode, copied into every item created afterwards.
     */
    private boolean isEditMode = false;

    /**
     * Side of a square video thumbnail in pixels.
     */
    private int mItemSize;

    private VideoFileListCallback mCallback;

    public VideoFileAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);

        int leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int rightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        // Screen width minus both margins and two 5dp gaps, divided by three. Example: 1080px
        // width, 48px margins and 15px gaps give (1080 - 96 - 30) / 3 = 318.
        mItemSize = (int) ((AppUtils.getScreenWidth(mContext) - leftMargin - rightMargin
                - DensityUtils.dip2px(mContext, 5) * 2) / 3f);

        // Seed with the header entry; its isEditMode starts false and is changed only by
        // setEditMode.
        mData = new ArrayList<>();
        VideoFileItem videoFileItem = new VideoFileItem();
        videoFileItem.type = TYPE_HEADER;
        mData.add(videoFileItem);
    }

    public void refreshData(List<VideoFile> videoFiles) {
        // The header entry is kept and re-added first, so only the rows are replaced; a null or
        // empty list leaves just the header.
        VideoFileItem addNew = mData.get(0);
        mData.clear();
        mData.add(addNew);

        if (videoFiles != null && videoFiles.size() > 0) {
            for (VideoFile file : videoFiles) {
                VideoFileItem item = new VideoFileItem(TYPE_NORMAL, file, isEditMode);
                mData.add(item);
            }
        }

        notifyDataSetChanged();
    }

    public void appendData(List<VideoFile> videoFiles) {
        // New rows go at the end, and only the inserted range starting at the old size is
        // announced.
        int oldCount = mData.size();
        for (VideoFile file : videoFiles) {
            VideoFileItem item = new VideoFileItem(TYPE_NORMAL, file, isEditMode);
            mData.add(item);
        }

        notifyItemRangeInserted(oldCount, videoFiles.size());
    }

    public void headData(VideoFile file) {
        VideoFileItem item = new VideoFileItem(TYPE_NORMAL, file, isEditMode);
        // Index 1 places the new post directly under the header, ahead of every other row.
        mData.add(1, item);
        notifyDataSetChanged();
    }

    public void updateDataWithPosition(String videoFilesStr, int position) {
        // An empty string removes the row at position; otherwise the row's videos JSON is replaced
        // and the row redraws from it on the refresh below.
        if (TextUtils.isEmpty(videoFilesStr)) {
            mData.remove(position);
        } else {
            mData.get(position).file.setVideos(videoFilesStr);
        }

        notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        // Every item is updated, header included: the header disables its upload tap, and rows
        // show or hide their delete buttons.
        for (int i = 0; i < mData.size(); i ++) {
            mData.get(i).isEditMode = editMode;
        }

        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater,
                                                         ViewGroup parent,
                                                         int viewType) {
        // Stays null for any view type other than the two defined here.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case TYPE_HEADER:
                View v = inflater.inflate(R.layout.item_add_file_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            case TYPE_NORMAL:
                v = inflater.inflate(R.layout.item_video_file_list, parent, false);
                holder = new VideoViewHolder(v);
                break;
        }

        return holder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder,
                                        final VideoFileItem item,
                                        final int position) {
        // The type is read from mData at position, the same value getSubItemViewType reports for
        // that entry.
        int type = mData.get(position).type;

        switch (type) {
            case TYPE_HEADER:
                ((HeaderViewHolder) holder).bindData(item);
                break;
            case TYPE_NORMAL:
                ((VideoViewHolder) holder).bindData(item, position);
                break;
        }
    }

    @Override
    protected int getSubItemViewType(int position) {
        return mData.get(position).type;
    }

    public void setCallback(VideoFileListCallback callback) {
        this.mCallback = callback;
    }

    class VideoFileItem {
        int type;
        VideoFile file;
        boolean isEditMode;

        public VideoFileItem() {
        }

        public VideoFileItem(int type, VideoFile file, boolean isEditMode) {
            this.type = type;
            this.file = file;
            this.isEditMode = isEditMode;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        ImageView iconView;
        TextView labelView;

        View clickView;

        public HeaderViewHolder(@NonNull View v) {
            super(v);

            rootView = v.findViewById(R.id.item_add_file_header_root);
            clickView = v.findViewById(R.id.item_add_file_header_click);
            iconView = (ImageView) v.findViewById(R.id.item_add_file_header_icon);
            labelView = (TextView) v.findViewById(R.id.item_add_file_header_label);
        }

        public void bindData(final VideoFileItem item) {
            // Extra bottom padding only when the header is the sole item
            rootView.setPadding(rootView.getPaddingLeft(),
                    rootView.getPaddingTop(),
                    rootView.getPaddingRight(),
                    mData.size() == 1 ? DensityUtils.dip2px(mContext, 17) : 0);

            iconView.setImageResource(R.mipmap.ic_video);
            labelView.setText(R.string.upload_video);

            // Edit mode disables the upload action; the listener below is still attached.
            clickView.setEnabled(!item.isEditMode);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback == null) {
                        return;
                    }

                    mCallback.onUploadVideo();
                }
            });
        }
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView datetimeView;
        TextView descView;

        /**
         * Three slots per row; each array is filled by name in the constructor.
         */
        View[] videoViews = new View[3];
        NetworkImageView[] coverViews = new NetworkImageView[3];
        View[] playViews = new View[3];
        View[] deleteViews = new View[3];

        ImageView rightIconView;
        TextView rightLabelView;
        View shareView;

        public VideoViewHolder(@NonNull View v) {
            super(v);

            datetimeView = (TextView) v.findViewById(R.id.item_video_file_list_datetime);
            descView = (TextView) v.findViewById(R.id.item_video_file_list_desc);
            Resources resources = mContext.getResources();
            String packageName = mContext.getPackageName();
            // Ids are looked up by name at runtime, for example item_video_file_list_cover1 for
            // the second cover, so the row layout needs ids ending in 0 to 2 for video, cover,
            // play and delete.
            for (int i = 0; i < videoViews.length; i ++) {
                String idName = "item_video_file_list_video" + i;
                videoViews[i] = v.findViewById(resources
                        .getIdentifier(idName, "id", packageName));
                idName = "item_video_file_list_cover" + i;
                coverViews[i] = (NetworkImageView)v.findViewById(resources
                        .getIdentifier(idName, "id", packageName));
                idName = "item_video_file_list_play" + i;
                playViews[i] = v.findViewById(resources
                        .getIdentifier(idName, "id", packageName));
                idName = "item_video_file_list_delete" + i;
                deleteViews[i] = v.findViewById(resources.getIdentifier(idName, "id", packageName));
            }

            rightIconView = (ImageView) v.findViewById(R.id.item_video_file_list_right_icon);
            rightLabelView = (TextView) v.findViewById(R.id.item_video_file_list_right_name);
            shareView = v.findViewById(R.id.item_video_file_list_share);
        }

        /**
         * Fills the row from a VideoFile: a fuzzy form of its timestamp, its description, and its
         * videos field parsed as a JSON array of Video.
         */
        public void bindData(final VideoFileItem videoFileItem, final int position) {
            VideoFile item = videoFileItem.file;

            datetimeView.setText(DatetimeUtils.getFuzzyTime(item.getDatetime()));
            descView.setText(item.getDesc());

            int i = 0;
            List<Video> videos = JSON.parseArray(item.getVideos(), Video.class);

            // Slots are filled in order; slots past the end of the list are hidden and entries
            // after the third are not shown. Example: two videos fill slots 0 and 1 and hide slot
            // 2.
            for (; i < 3; i ++) {
                if (i >= videos.size()) {
                    videoViews[i].setVisibility(View.GONE);
                    continue;
                }

                final Video video = videos.get(i);

                videoViews[i].setVisibility(View.VISIBLE);
                // Each visible slot is forced to the square thumbnail size.
                ViewGroup.LayoutParams params = videoViews[i].getLayoutParams();
                params.width = mItemSize;
                params.height = mItemSize;
                videoViews[i].setLayoutParams(params);

                coverViews[i].setImageUrl(video.getCover());

                videoViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCallback == null) {
                            return;
                        }

                        // Playback is left to the callback, which receives the video's uri.
                        mCallback.onPlayVideo(video.getUri());
                    }
                });

                // In edit mode each visible slot gets a delete button that reports the VideoFile,
                // the slot index and the row's adapter position.
                if (videoFileItem.isEditMode) {
                    deleteViews[i].setVisibility(View.VISIBLE);

                    // A final copy is needed because the listener must keep this iteration's
                    // value, while i keeps changing.
                    final int index = i;

                    deleteViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mCallback == null) {
                                return;
                            }

                            mCallback.onDeleteVideo(videoFileItem.file, index, position);
                        }
                    });
                } else {
                    deleteViews[i].setVisibility(View.GONE);
                }
            }

            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback == null) {
                        return;
                    }

                    // Sharing reports the whole post, not a single video.
                    mCallback.onShareVideoClicked(videoFileItem.file);
                }
            });
        }
    }

    /**
     * Actions the list reports to its host.
     */
    public interface VideoFileListCallback {
        void onUploadVideo();

        void onPlayVideo(String uri);

        void onDeleteVideo(VideoFile file, int index, int position);

        void onShareVideoClicked(VideoFile file);
    }
}
