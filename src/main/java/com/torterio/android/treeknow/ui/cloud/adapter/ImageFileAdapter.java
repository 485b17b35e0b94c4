/*
 * Feeds a RecyclerView with an upload header row at position 0 followed by one card per ImageFile,
 * each showing a fuzzy time, a description and up to nine thumbnails laid out in three rows of
 * three. A file's images come from a JSON array of strings, parsed on every bind, and its length
 * decides how many rows and cells are shown. Edit mode is held by the adapter and also copied into
 * each item, so new items take the current mode and setEditMode pushes it into existing ones.
 * Upload, view, share and delete actions all leave through the one ImageFileListCallback given to
 * setCallback.
 */
package com.torterio.android.treeknow.ui.cloud.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.views.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each ImageFile is wrapped in an ImageFileItem so the header row, which has no file, can share
 * mData with the file rows. The header sits at index 0 from construction, and refreshData,
 * appendData and headData all keep it there.
 */
public class ImageFileAdapter extends AbstractCommonAdapter<ImageFileAdapter.ImageFileItem> {

    /**
     * View type codes returned by getSubItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolderData: 0 is the header and 1 is a file card.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_NORMAL = 1;

    private ImageFileListCallback mCallback;

    /**
     * Current edit mode, copied into every ImageFileItem created afterwards so new rows match the
     * rows that setEditMode has already updated.
     */
    private boolean isEditMode = false;

    /**
     * Side length in pixels of one square thumbnail, fixed at construction from the screen width.
     */
    private int mItemSize;

    public ImageFileAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);

        int leftEdge = mContext.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int rightEdge = mContext.getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        int itemGapHorizontal = 5;
        // Screen width minus both activity margins and two horizontal gaps, split three ways. For
        // example, a 1080 px screen with 48 px margins and a 5 dp gap of 15 px gives (1080 - 96 -
        // 30) / 3 = 318 px. The division is done in float and then truncated.
        mItemSize = (int) ((AppUtils.getScreenWidth(mContext) - leftEdge - rightEdge - DensityUtils.dip2px(mContext, itemGapHorizontal) * 2) / 3f);

        // Replaces the list held by the base class and seeds it with the header item, whose file
        // is null and whose edit flag starts false.
        mData = new ArrayList<>();
        ImageFileItem headerFileItem = new ImageFileItem();
        headerFileItem.type = TYPE_HEADER;
        mData.add(headerFileItem);
    }

    /**
     * Rebuilds the list as the existing header followed by one item per file, each taking the
     * current edit mode. A null or empty list leaves only the header, which then gets extra bottom
     * padding in HeaderViewHolder.
     */
    public void refreshData(List<ImageFile> list) {

        // The header object is saved before the clear so the same instance, with its edit flag,
        // goes back at index 0.
        ImageFileItem headerFileItem = mData.get(0);
        mData.clear();
        mData.add(headerFileItem);

        if (list != null && list.size() > 0) {
            for (ImageFile file : list)
                mData.add(new ImageFileItem(TYPE_NORMAL, file, isEditMode));
        }

        notifyDataSetChanged();
    }

    /**
     * Adds files after the last row and notifies only the inserted range, starting at the old
     * size. Rows already bound keep their positions, so the positions captured in their delete
     * listeners stay correct. The list must not be null.
     */
    public void appendData(List<ImageFile> list) {
        int startIndex = mData.size();
        for (ImageFile file : list)
            mData.add(new ImageFileItem(TYPE_NORMAL, file, isEditMode));
        notifyItemRangeInserted(startIndex, list.size());
    }

    /**
     * Inserts one file at index 1, directly below the header, and rebinds everything because every
     * later row shifts down by one.
     */
    public void headData(ImageFile file) {
        mData.add(1, new ImageFileItem(TYPE_NORMAL, file, isEditMode));
        notifyDataSetChanged();
    }

    /**
     * index is an adapter position, so it counts the header and the first file is 1. An empty imgs
     * string removes that row entirely; otherwise the file's image JSON is replaced.
     */
    public void updateDataWithPosition(String imgs, int index) {
        if (TextUtils.isEmpty(imgs))
            mData.remove(index);
        else
            mData.get(index).file.setImgs(imgs);
        // A full refresh is needed because a removal shifts later rows, and their delete listeners
        // hold bind-time positions.
        notifyDataSetChanged();
    }

    /**
     * Stores the mode for future items, writes it into every existing item including the header,
     * then rebinds all rows. The header then enables or disables its click view, and file rows
     * show or hide their delete buttons.
     */
    public void setEditMode(boolean editMode) {
        this.isEditMode = editMode;
        for (int index = 0; index < mData.size(); index++)
            mData.get(index).isEditMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Inflates the header layout for type 0 and the image card layout for type 1; any other type
     * leaves holder null.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {

        RecyclerView.ViewHolder holder = null;

        switch (type) {

            case TYPE_HEADER:
                View headerView = inflater
                        .inflate(R.layout.item_add_file_header, parent, false);
                holder = new HeaderViewHolder(headerView);
                break;
            case TYPE_NORMAL:
                View normalView = inflater
                        .inflate(R.layout.item_image_file_list, parent, false);
                holder = new ImageViewHolder(normalView);
                break;
        }

        return holder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, ImageFileItem item, int position) {

        // The item's type picks which holder cast to make, matching the holder created for that
        // type.
        switch (mData.get(position).type) {

            case TYPE_HEADER:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindData(item);
                break;
            case TYPE_NORMAL:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                imageViewHolder.bindData(item, position);
                break;
        }
    }

    @Override
    protected int getSubItemViewType(int position) {
        return mData.get(position).type;
    }

    public void setCallback(ImageFileListCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Row model: type selects the layout, file is null for the header, and isEditMode is a per-row
     * copy of the adapter flag.
     */
    class ImageFileItem {
        int type;
        ImageFile file;
        boolean isEditMode;

        /**
         * Used only for the header item, whose type is set after construction.
         */
        public ImageFileItem() {

        }

        public ImageFileItem(int type, ImageFile file, boolean editMode) {
            this.type = type;
            this.file = file;
            this.isEditMode = editMode;
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        View clickView, rootView;
        ImageView iconView;
        TextView labelView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.item_add_file_header_root);
            clickView = itemView.findViewById(R.id.item_add_file_header_click);
            iconView = (ImageView) itemView.findViewById(R.id.item_add_file_header_icon);
            labelView = (TextView) itemView.findViewById(R.id.item_add_file_header_label);
        }

        /**
         * Padding and the listener are re-applied on every bind because holders are recycled.
         */
        public void bindData(final ImageFileItem item) {

            int originLeft = rootView.getPaddingLeft();
            int originTop = rootView.getPaddingTop();
            int originRight = rootView.getPaddingRight();

            // Keeps the original left, top and right padding. The bottom is set to 17 dp when the
            // header is the only row (no files) and to 0 otherwise.
            rootView.setPadding(originLeft, originTop, originRight, mData.size() == 1 ? DensityUtils.dip2px(mContext, 17) : 0);

            iconView.setImageResource(R.mipmap.ic_camera);
            labelView.setText(R.string.upload_image);

            // In edit mode the upload click view is disabled, so an upload cannot start while
            // delete buttons are showing.
            clickView.setEnabled(!item.isEditMode);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback == null)
                        return;
                    mCallback.onUploadImage();
                }
            });
        }
    }

    /**
     * Holds a card with three LinearLayout rows of three cells each. Each cell is a ViewGroup
     * whose child 0 is the NetworkImageView and child 1 the delete button.
     */
    private class ImageViewHolder extends RecyclerView.ViewHolder {

        TextView datetimeView, descView;
        LinearLayout[] lineViews;
        ImageView rightIconView;
        TextView rightLabelView;
        View shareView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            datetimeView = (TextView) itemView.findViewById(R.id.item_image_file_list_datetime);
            descView = (TextView) itemView.findViewById(R.id.item_image_file_list_desc);
            lineViews = new LinearLayout[3];
            lineViews[0] = (LinearLayout) itemView.findViewById(R.id.item_image_file_list_line0);
            lineViews[1] = (LinearLayout) itemView.findViewById(R.id.item_image_file_list_line1);
            lineViews[2] = (LinearLayout) itemView.findViewById(R.id.item_image_file_list_line2);
            rightIconView = (ImageView) itemView.findViewById(R.id.item_image_file_list_right_icon);
            rightLabelView = (TextView) itemView.findViewById(R.id.item_image_file_list_right_name);
            shareView = itemView.findViewById(R.id.item_image_file_list_share);
        }

        /**
         * position is the adapter position at bind time and is captured into the delete callbacks.
         * Every visibility and listener is reset on each bind, since the holder may last have
         * shown a different file.
         */
        public void bindData(final ImageFileItem item, final int position) {

            datetimeView.setText(DatetimeUtils.getFuzzyTime(item.file.getDatetime()));
            descView.setText(item.file.getDesc());

            // Its size selects the branch below that lays out the rows.
            List<String> imgs = JSON.parseArray(item.file.getImgs(), String.class);

            // With no images, all three rows are hidden and only the time and description show.
            if (imgs.size() == 0) {

                lineViews[0].setVisibility(View.GONE);
                lineViews[1].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);

            } else if (imgs.size() <= 3) {

                // One to three images fit in the first row alone.
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);

                // In this branch the cell containers themselves get the mItemSize width and
                // height, one per image present; the loop below hides the unused cells.
                if (imgs.size() == 1) {
                    lineViews[0].getChildAt(0).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mItemSize;
                } else if (imgs.size() == 2) {
                    lineViews[0].getChildAt(0).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mItemSize;
                    lineViews[0].getChildAt(1).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(1).getLayoutParams().height = mItemSize;
                } else {
                    lineViews[0].getChildAt(0).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mItemSize;
                    lineViews[0].getChildAt(1).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(1).getLayoutParams().height = mItemSize;
                    lineViews[0].getChildAt(2).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(2).getLayoutParams().height = mItemSize;
                }

                // Walks all three cells so cells past the image count are hidden, clearing
                // leftovers from a previously bound file with more images.
                for (int index = 0; index < 3; index++) {

                    ViewGroup decorView = (ViewGroup) lineViews[0].getChildAt(index);
                    NetworkImageView networkImageView = (NetworkImageView) decorView.getChildAt(0);
                    View deleteBtnView = decorView.getChildAt(1);

                    if (index < imgs.size()) {
                        decorView.setVisibility(View.VISIBLE);
                        networkImageView.setImageUrl(imgs.get(index));
                        // Each thumbnail's click passes its index together with the whole list, so
                        // the viewer receives both the chosen image and its siblings.
                        networkImageView.setOnClickListener(new OnImageClickedListener(index, imgs));
                        if (item.isEditMode) {
                            deleteBtnView.setVisibility(View.VISIBLE);
                            // Copied to a final local so the anonymous listener captures this
                            // cell's index rather than the changing loop variable.
                            final int imgIndex = index;
                            deleteBtnView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mCallback == null)
                                        return;
                                    // Reports the file, the image's index in its list and this
                                    // row's adapter position; does nothing when no callback is
                                    // set.
                                    mCallback.onDeleteImage(item.file, imgIndex, position);
                                }
                            });
                        } else {
                            deleteBtnView.setVisibility(View.GONE);
                        }
                    } else {
                        decorView.setVisibility(View.GONE);
                    }
                }

            } else if (imgs.size() <= 6) {

                // Four to six images: the first row is full, the second is partial or full, and
                // the third is hidden.
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.VISIBLE);
                lineViews[2].setVisibility(View.GONE);

                /* 第一行数据 */
                for (int index = 0; index < 3; index++) {

                    ViewGroup decorView = (ViewGroup) lineViews[0].getChildAt(index);
                    NetworkImageView networkImageView = (NetworkImageView) decorView.getChildAt(0);
                    View deleteBtnView = decorView.getChildAt(1);

                    decorView.setVisibility(View.VISIBLE);
                    // Here the NetworkImageView inside each cell is sized, rather than the cell
                    // container.
                    networkImageView.getLayoutParams().width = mItemSize;
                    networkImageView.getLayoutParams().height = mItemSize;
                    networkImageView.setImageUrl(imgs.get(index));
                    networkImageView.setOnClickListener(new OnImageClickedListener(index, imgs));
                    if (item.isEditMode) {
                        deleteBtnView.setVisibility(View.VISIBLE);
                        final int imgIndex = index;
                        deleteBtnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallback == null)
                                    return;
                                mCallback.onDeleteImage(item.file, imgIndex, position);
                            }
                        });
                    } else {
                        deleteBtnView.setVisibility(View.GONE);
                    }
                }

                /* 第二行数据 */
                int secondLinePicturesAmount = imgs.size() - 3;
                // The second row holds images 3 to 5. For example, 5 images give
                // secondLinePicturesAmount 2, so cells 0 and 1 show imgs 3 and 4 and cell 2 is
                // hidden. Indices passed on are offset by 3 so they stay positions in the full
                // list.
                for (int index = 0; index < 3; index++) {

                    ViewGroup decorView = (ViewGroup) lineViews[1].getChildAt(index);
                    NetworkImageView networkImageView = (NetworkImageView) decorView.getChildAt(0);
                    View deleteBtnView = decorView.getChildAt(1);

                    if (index < secondLinePicturesAmount) {
                        decorView.setVisibility(View.VISIBLE);
                        networkImageView.getLayoutParams().width = mItemSize;
                        networkImageView.getLayoutParams().height = mItemSize;
                        networkImageView.setImageUrl(imgs.get(index + 3));
                        networkImageView.setOnClickListener(new OnImageClickedListener(index + 3, imgs));
                        if (item.isEditMode) {
                            deleteBtnView.setVisibility(View.VISIBLE);
                            final int imgIndex = index + 3;
                            deleteBtnView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mCallback == null)
                                        return;
                                    mCallback.onDeleteImage(item.file, imgIndex, position);
                                }
                            });
                        } else {
                            deleteBtnView.setVisibility(View.GONE);
                        }
                    } else {
                        decorView.setVisibility(View.GONE);
                    }
                }

            } else if (imgs.size() <= 9) {

                // Seven to nine images: the first two rows are always full and the third holds the
                // rest.
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.VISIBLE);
                lineViews[2].setVisibility(View.VISIBLE);

                /* 第一行数据 */
                for (int index = 0; index < 3; index++) {

                    ViewGroup decorView = (ViewGroup) lineViews[0].getChildAt(index);
                    NetworkImageView networkImageView = (NetworkImageView) decorView.getChildAt(0);
                    View deleteBtnView = decorView.getChildAt(1);

                    decorView.setVisibility(View.VISIBLE);
                    networkImageView.getLayoutParams().width = mItemSize;
                    networkImageView.getLayoutParams().height = mItemSize;
                    networkImageView.setImageUrl(imgs.get(index));
                    networkImageView.setOnClickListener(new OnImageClickedListener(index, imgs));
                    if (item.isEditMode) {
                        deleteBtnView.setVisibility(View.VISIBLE);
                        final int imgIndex = index;
                        deleteBtnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallback == null)
                                    return;
                                mCallback.onDeleteImage(item.file, imgIndex, position);
                            }
                        });
                    } else {
                        deleteBtnView.setVisibility(View.GONE);
                    }
                }

                /* 第二行数据 */
                for (int index = 0; index < 3; index++) {

                    ViewGroup decorView = (ViewGroup) lineViews[1].getChildAt(index);
                    NetworkImageView networkImageView = (NetworkImageView) decorView.getChildAt(0);
                    View deleteBtnView = decorView.getChildAt(1);

                    decorView.setVisibility(View.VISIBLE);
                    networkImageView.getLayoutParams().width = mItemSize;
                    networkImageView.getLayoutParams().height = mItemSize;
                    networkImageView.setImageUrl(imgs.get(index + 3));
                    networkImageView.setOnClickListener(new OnImageClickedListener(index + 3, imgs));
                    if (item.isEditMode) {
                        deleteBtnView.setVisibility(View.VISIBLE);
                        final int imgIndex = index + 3;
                        deleteBtnView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mCallback == null)
                                    return;
                                mCallback.onDeleteImage(item.file, imgIndex, position);
                            }
                        });
                    } else {
                        deleteBtnView.setVisibility(View.GONE);
                    }
                }

                /* 第三行数据 */
                int thirdLinePicturesAmount = imgs.size() - 6;
                // The third row uses an offset of 6. For example, 7 images give
                // thirdLinePicturesAmount 1, so only cell 0 shows, with imgs 6.
                for (int index = 0; index < 3; index++) {

                    ViewGroup decorView = (ViewGroup) lineViews[2].getChildAt(index);
                    NetworkImageView networkImageView = (NetworkImageView) decorView.getChildAt(0);
                    View deleteBtnView = decorView.getChildAt(1);

                    if (index < thirdLinePicturesAmount) {
                        decorView.setVisibility(View.VISIBLE);
                        networkImageView.getLayoutParams().width = mItemSize;
                        networkImageView.getLayoutParams().height = mItemSize;
                        networkImageView.setImageUrl(imgs.get(index + 6));
                        networkImageView.setOnClickListener(new OnImageClickedListener(index + 6, imgs));
                        if (item.isEditMode) {
                            deleteBtnView.setVisibility(View.VISIBLE);
                            final int imgIndex = index + 6;
                            deleteBtnView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mCallback == null)
                                        return;
                                    mCallback.onDeleteImage(item.file, imgIndex, position);
                                }
                            });
                        } else {
                            deleteBtnView.setVisibility(View.GONE);
                        }
                    } else {
                        decorView.setVisibility(View.GONE);
                    }
                }
            }

            // Share is wired in both modes and passes the whole file.
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallback == null)
                        return;
                    mCallback.onShareImageClicked(item.file);
                }
            });
        }
    }

    /**
     * Click handler for one thumbnail, holding that image's index in the full list and the list
     * itself.
     */
    private class OnImageClickedListener implements View.OnClickListener {

        private int position;
        private List<String> images;

        public OnImageClickedListener(int position, List<String> images) {
            this.position = position;
            this.images = images;
        }

        @Override
        public void onClick(View v) {
            // The list is copied into an array, in the same order, at click time. mCallback is
            // called directly here, so a callback must be set before a thumbnail is tapped.
            String[] imageStrArray = new String[images.size()];
            images.toArray(imageStrArray);
            mCallback.onViewImage(position, imageStrArray);
        }
    }

    /**
     * Receives every user action from the list; each method is invoked from a view click listener.
     */
    public interface ImageFileListCallback {
        void onViewImage(int position, String[] imgs);

        void onUploadImage();

        void onShareImageClicked(ImageFile file);

        /**
         * index is the image's place in the file's list, position the file's adapter position.
         */
        void onDeleteImage(ImageFile file, int index, int position);
    }
}
