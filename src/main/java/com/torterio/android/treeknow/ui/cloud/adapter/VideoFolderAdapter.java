/*
 * Lists VideoFolder items in a RecyclerView and sends row taps and more-button taps to one
 * OnFolderClickedListener. Each row shows the name, the formatted sub-file count and a time text.
 * The list is the base adapter's mData. The public methods change it in place and then notify
 * RecyclerView, either for the whole set or for the affected rows only. Binding captures each item
 * and its position in the click handlers, so callbacks get the position from the most recent bind.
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
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.utils.DatetimeUtils;

import java.util.List;

public class VideoFolderAdapter extends AbstractCommonAdapter<VideoFolder> {

    /**
     * Both click handlers call this without a null check, so it must be set before any row can be
     * tapped.
     */
    private OnFolderClickedListener mOnFolderClickedListener;

    public VideoFolderAdapter(Context context, RecyclerView recyclerView, List<VideoFolder> dataSource) {
        super(context, recyclerView, dataSource);
    }

    /**
     * Replaces the whole list. A null or empty argument leaves it empty, and every row is rebound.
     */
    public void refreshData(List<VideoFolder> newData) {
        mData.clear();
        if (newData != null && newData.size() > 0)
            mData.addAll(newData);
        notifyDataSetChanged();
    }

    /**
     * Adds items after the current end and reports only the new range, so existing rows are not
     * rebound. With 10 items and 5 appended, rows 10 to 14 are reported as inserted.
     */
    public void appendData(List<VideoFolder> appendData) {
        int last = mData.size();
        mData.addAll(appendData);
        notifyItemRangeInserted(last, appendData.size());
    }

    public void insertFolder(VideoFolder addData){
        // A full refresh follows because every existing row shifts down by one, and the positions
        // captured at bind time would otherwise be off by one.
        mData.add(0, addData);
        notifyDataSetChanged();
    }

    public void removeFolderWithPosition(int position){
        // A full refresh is used rather than a removal notice so the positions held by each row's
        // click handlers are bound again.
        mData.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Renames in place and rebinds just that row. The position must be a valid index into the
     * list.
     */
    public void updateFolderWithPosition(int position, String name){
        VideoFolder folder = mData.get(position);
        folder.setName(name);
        notifyItemChanged(position);
    }

    /**
     * Adds value to the count of the first folder whose id equals fid, so a count of 4 with value
     * -1 becomes 3. If no folder matches, nothing changes and nothing is notified.
     */
    public void updateSubfileCountWithFid(int fid, int value){
        for (int position = 0; position < mData.size(); position++){
            VideoFolder folder = mData.get(position);
            if (folder.getId() == fid){
                folder.setCount(folder.getCount() + value);
                notifyItemChanged(position);
                break;
            }
        }
    }

    public void updateSubfileCountWithFid(int fid){
        updateSubfileCountWithFid(fid, -1);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        View view = inflater.inflate(R.layout.item_video_folder_list, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, VideoFolder item, int position) {
        VideoViewHolder itemHolder = (VideoViewHolder) holder;
        itemHolder.bindData(item, position);
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        private View clickView;
        private TextView nameView;
        private View    moreView;
        private TextView amountView;
        private TextView datetimeView;


        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_video_folder_list_click);
            nameView = itemView.findViewById(R.id.item_video_folder_list_name);
            moreView = itemView.findViewById(R.id.item_video_folder_list_more);
            amountView = itemView.findViewById(R.id.item_video_folder_list_amount);
            datetimeView = itemView.findViewById(R.id.item_video_folder_list_datetime);
        }

        public void bindData(VideoFolder item, int position){
            nameView.setText(item.getName());
            String format = mContext.getString(R.string.folder_subfile_amount);
            amountView.setText(String.format(format, item.getCount()));
            datetimeView.setText(DatetimeUtils.getFuzzyTime(item.getDatetime()));

            // The position passed to onFunctionClicked is the one captured here, and it is valid
            // only until the list changes without a rebind.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnFolderClickedListener.onFunctionClicked(view, item, position);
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

    public void setOnFolderClickedListener(OnFolderClickedListener listener) {
        mOnFolderClickedListener = listener;
    }

    public interface OnFolderClickedListener{
        /**
         * 文件夹被点击的监听函数。
         * @param videoFolder 点击的 VideoFolder 对象
         */
        void onFolderClicked(VideoFolder videoFolder);

        /**
         * 功能按钮被点击的监听函数。
         * @param more 功能按钮
         * @param videoFolder 点击的 VideoFolder 对象
         * @param position VideoFolder 对象在列表里的位置
         */
        void onFunctionClicked(View more, VideoFolder videoFolder, int position);
    }
}
