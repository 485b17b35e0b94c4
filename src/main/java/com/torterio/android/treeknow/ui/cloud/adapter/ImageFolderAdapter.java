/*
 * Shows a flat list of ImageFolder rows, each with its name, a formatted item count and a fuzzy
 * time, and no header row. Callers change the list by refreshing, appending, inserting at the top,
 * removing, renaming or adjusting counts, and each change is paired with a matching change
 * notification. A tap on a row, or on its more button, goes to the single OnFolderClickedListener
 * with the folder; the more button also passes the folder's bind-time position.
 */
package com.torterio.android.treeknow.ui.cloud.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.utils.DatetimeUtils;

import java.util.List;

public class ImageFolderAdapter extends AbstractCommonAdapter<ImageFolder> {

    private OnFolderClickedListener mOnFolderClickedListener;

    public ImageFolderAdapter(Context context, RecyclerView recyclerView, List<ImageFolder> data) {
        super(context, recyclerView, data);
    }

    /**
     * Clears the list, then copies the given folders in; a null or empty list leaves it empty.
     */
    public void refreshData(List<ImageFolder> list) {

        mData.clear();

        if (list != null && list.size() > 0)
            mData.addAll(list);

        notifyDataSetChanged();
    }

    /**
     * Appends and notifies only the new range, so earlier positions stay valid. The list must not
     * be null.
     */
    public void appendData(List<ImageFolder> list) {
        int startIndex = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(startIndex, list.size());
    }

    /**
     * Puts a folder at the top and rebinds all rows, since every position shifts by one.
     */
    public void headFolder(ImageFolder folder) {
        mData.add(0, folder);
        notifyDataSetChanged();
    }

    /**
     * Adds updateAmount, which may be negative, to the count of the first folder whose id equals
     * fid and redraws just that row. If no folder matches, nothing changes. For example, a count
     * of 4 with updateAmount -1 becomes 3.
     */
    public void updateSubfileCountWithFid(int fid, int updateAmount) {
        for (int index = 0; index < mData.size(); index++) {
            ImageFolder folder = mData.get(index);
            if (folder.getId() == fid) {
                folder.setCount(folder.getCount() + updateAmount);
                notifyItemChanged(index);
                break;
            }
        }
    }

    /**
     * Decrements the matching folder's count by one.
     */
    public void updateSubfileCountWithFid(int fid) {
        updateSubfileCountWithFid(fid, -1);
    }

    /**
     * A full refresh is needed because the removal shifts the positions captured by later rows'
     * listeners.
     */
    public void removeFolderWithPosition(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Renames the folder at position in place and redraws only that row.
     */
    public void updateFolderWithPosition(int position, String title) {
        ImageFolder folder = mData.get(position);
        folder.setName(title);
        notifyItemChanged(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {

        View itemView = inflater.inflate(R.layout.item_image_folder_list, parent, false);
        RecyclerView.ViewHolder holder = new ImageViewHolder(itemView);

        return holder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, ImageFolder item, int position) {
        ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
        imageViewHolder.bindData(item, position);
    }

    public void setOnFolderClickedListener(OnFolderClickedListener listener) {
        this.mOnFolderClickedListener = listener;
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private View clickView, moreView;
        private TextView nameView, amountView, datetimeView;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);

            clickView = itemView.findViewById(R.id.item_image_folder_list_click);
            nameView = (TextView) itemView.findViewById(R.id.item_image_folder_list_name);
            moreView = itemView.findViewById(R.id.item_image_folder_list_more);
            amountView = (TextView) itemView.findViewById(R.id.item_image_folder_list_amount);
            datetimeView = (TextView) itemView.findViewById(R.id.item_image_folder_list_datetime);
        }

        /**
         * Listeners are replaced on every bind and call mOnFolderClickedListener directly, so a
         * listener must be set before the user taps a row.
         */
        public void bindData(final ImageFolder item, final int position) {

            nameView.setText(item.getName());
            String amountFormat = mContext.getString(R.string.folder_subfile_amount);
            // The count is formatted into the folder_subfile_amount resource string.
            amountView.setText(String.format(amountFormat, item.getCount()));
            datetimeView.setText(DatetimeUtils.getFuzzyTime(item.getDatetime()));

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnFolderClickedListener.onFunctionClicked(v, item, position);
                }
            });

            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnFolderClickedListener.onFolderClicked(item);
                }
            });
        }
    }

    public interface OnFolderClickedListener {
        void onFolderClicked(ImageFolder folder);

        void onFunctionClicked(View view, ImageFolder folder, int position);
    }
}
