/*
 * Lists audio folders in a RecyclerView, one row per AudioFolder showing its name, file count and
 * fuzzy date. The owning screen changes the list through the refresh, append, insert, remove,
 * rename and count-update methods, each of which edits mData and then notifies the RecyclerView.
 * Taps on a row open the folder and taps on its more button ask for folder actions, both through
 * OnFolderClickedListener, which must be set before any row is tapped.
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
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.DensityUtils;

import java.util.List;

public class AudioFolderAdapter extends AbstractCommonAdapter<AudioFolder> {

    /**
     * Width given to each row's click area in bindData.
     */
    private int mItemSize;
    private OnFolderClickedListener mOnFolderClickedListener;

    public AudioFolderAdapter(Context context, RecyclerView recyclerView, List<AudioFolder> list) {
        super(context, recyclerView, list);

        int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        float dividerWidth = DensityUtils.dip2px(context, 5f) * 2;
        // With a 1080 px screen, 48 px margins and density 3, this is (1080 - 48 - 48 - 30) / 3 =
        // 318 px.
        mItemSize = (int) ((AppUtils.getScreenWidth(context) - leftMargin - rightMargin - dividerWidth) / 3f);
    }

    /**
     * A null or empty list leaves the adapter empty.
     */
    public void refreshData(List<AudioFolder> list) {
        mData.clear();
        if (null != list && list.size() > 0) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * The list must be non-null; the inserted range starts at the size before adding, so 5
     * existing folders plus 2 new ones report positions 5 and 6.
     */
    public void appendData(List<AudioFolder> list) {
        int lastIndex = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(lastIndex, list.size());
    }

    /**
     * The whole list is redrawn because every row's bound position shifts by one.
     */
    public void insertFolder(AudioFolder folder) {
        mData.add(0, folder);
        notifyDataSetChanged();
    }

    /**
     * With no delta given, the count drops by 1, as for a deleted file.
     */
    public void updateSubfileCountWithFid(int fid) {
        updateSubfileCountWithFid(fid, -1);
    }

    /**
     * Only the first folder whose id matches is changed; if none matches, nothing is changed or
     * redrawn.
     */
    public void updateSubfileCountWithFid(int fid, int delta) {
        for (int i = 0; i < mData.size(); i++) {
            AudioFolder folder = mData.get(i);
            if (folder.getId() == fid) {
                folder.setCount(folder.getCount() + delta);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * position is a list index; the full redraw rebinds the rows below so their listeners get
     * their new positions.
     */
    public void removeFolderWithPosition(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Renames in place and redraws just that row.
     */
    public void updateFolderWithPosition(int position, String name) {
        mData.get(position).setName(name);
        notifyItemChanged(position);
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_audio_folder_list, parent, false);
        return new AudioViewHolder(view);
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, AudioFolder data, int position) {
        AudioViewHolder viewHolder = (AudioViewHolder) holder;
        viewHolder.bindData(data, position);
    }

    public void setOnFolderClickedListener(OnFolderClickedListener listener) {
        mOnFolderClickedListener = listener;
    }

    public interface OnFolderClickedListener {

        void onFolderClicked(AudioFolder folder);

        void onFunctionClicked(View v, AudioFolder folder, int positon);

    }

    private class AudioViewHolder extends RecyclerView.ViewHolder {

        private View clickView;
        private TextView nameView;
        private View moreView;
        private TextView amountView;
        private TextView datetimeView;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);

            clickView = itemView.findViewById(R.id.item_audio_folder_list_click);
            nameView = (TextView) itemView.findViewById(R.id.item_audio_folder_list_name);
            moreView = itemView.findViewById(R.id.item_audio_folder_list_more);
            amountView = (TextView) itemView.findViewById(R.id.item_audio_folder_list_amount);
            datetimeView = (TextView) itemView.findViewById(R.id.item_audio_folder_list_datetime);
        }

        /**
         * The listeners capture position at bind time; insertFolder and removeFolderWithPosition
         * redraw all rows, which keeps these positions current.
         */
        public void bindData(final AudioFolder folder, final int position) {

            // Every bind sets the click area to the precomputed third-of-width size.
            ViewGroup.LayoutParams params = clickView.getLayoutParams();
            params.width = mItemSize;
            clickView.setLayoutParams(params);

            nameView.setText(folder.getName());
            String format = mContext.getString(R.string.folder_subfile_amount);
            // The count is filled into the folder_subfile_amount format string.
            amountView.setText(String.format(format, folder.getCount()));
            datetimeView.setText(DatetimeUtils.getFuzzyTime(folder.getDatetime()));

            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No null check here, so a listener must already be set.
                    mOnFolderClickedListener.onFunctionClicked(v, folder, position);
                }
            });

            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnFolderClickedListener.onFolderClicked(folder);
                }
            });
        }
    }

}
