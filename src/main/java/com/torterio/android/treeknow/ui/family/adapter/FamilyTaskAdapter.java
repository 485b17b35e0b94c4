/*
 * Holds family tasks in the inherited mData for a RecyclerView. Tasks can be replaced, appended,
 * inserted at the top or removed by id, each with the matching change notification. Each row shows
 * a lock panel, a validity period (open-ended when end time is 0), a badge and poster that differ
 * for chieftain tasks and system tasks, and a cover image. Taps on the row's click area are
 * forwarded with position and task to an optional listener.
 */
package com.torterio.android.treeknow.ui.family.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.views.NetworkImageView;

import java.util.List;

/**
 * 家族云任务数据适配器
 */

public class FamilyTaskAdapter extends AbstractCommonAdapter<FamilyTask> {
    private OnFamilyTaskClickedListener mFamilyTaskClickedListener;

    public FamilyTaskAdapter(Context context, RecyclerView recyclerView, List<FamilyTask> data) {
        super(context, recyclerView, data);
    }

    /**
     * A null or empty list clears every row.
     */
    public void refreshData(List<FamilyTask> list) {
        mData.clear();
        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<FamilyTask> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // The old size is taken before addAll, so the inserted range begins at the former end,
        // e.g. 8 rows plus 4 gives notifyItemRangeInserted(8, 4).
        int index = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(index, list.size());
    }

    /**
     * Linear search by task id that removes only the first match and then stops; an id with no
     * match changes nothing.
     */
    public void deleteTaskWithTid(int tid) {
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).getId() == tid) {
                mData.remove(i);
                notifyDataSetChanged();
                break;
            }
        }
    }

    public void addTask(FamilyTask task) {
        // New tasks go to the top, so every existing row shifts down by one.
        mData.add(0, task);
        notifyItemInserted(0);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_family_task_list, parent, false);
        return new FamilyTaskHolder(view);
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, FamilyTask item, int position) {
        ((FamilyTaskHolder) holder).bindData(position, mData.get(position));
    }

    public void setOnFamilyTaskClickedListener(OnFamilyTaskClickedListener onFamilyTaskClickedListener) {
        mFamilyTaskClickedListener = onFamilyTaskClickedListener;
    }

    private class FamilyTaskHolder extends RecyclerView.ViewHolder {
        View panelView, clickView;
        TextView nameView, durationView, signView, posterView, datetimeView;
        NetworkImageView coverView;

        public FamilyTaskHolder(@NonNull View itemView) {
            super(itemView);

            clickView = itemView.findViewById(R.id.item_family_task_list_click);
            panelView = itemView.findViewById(R.id.item_family_task_list_panel);
            nameView = (TextView) itemView.findViewById(R.id.item_family_task_list_name);
            durationView = (TextView) itemView.findViewById(R.id.item_family_task_list_duration);
            signView = (TextView) itemView.findViewById(R.id.item_family_task_list_sign);
            posterView = (TextView) itemView.findViewById(R.id.item_family_task_list_poster);
            datetimeView = (TextView) itemView.findViewById(R.id.item_family_task_list_datetime);
            coverView = (NetworkImageView) itemView.findViewById(R.id.item_family_task_list_cover);
        }

        public void bindData(final int position, final FamilyTask task) {
            // Only lock value 1 shows the lock panel; any other value hides it with GONE.
            panelView.setVisibility(task.getLock() == 1 ? View.VISIBLE : View.GONE);
            nameView.setText(task.getName());
            // An end time of 0 means the task has no end date and shows the unlimited text.
            // Otherwise both timestamps are formatted as yyyy-MM-dd into the duration template.
            if (task.getEnd_time() == 0) { // 不限制结束时间
                durationView.setText(R.string.family_task_valid_duration2);
            } else { // 有结束时间
                String start = DatetimeUtils.timeStamp2Date(task.getStart_time(), "yyyy-MM-dd");
                String end = DatetimeUtils.timeStamp2Date(task.getEnd_time(), "yyyy-MM-dd");
                String duration = mContext.getString(R.string.family_task_valid_duration1);

                durationView.setText(String.format(duration, start, end));
            }

            // Type 0 is a chieftain task, and the poster is the chief prefix plus the poster's
            // name. Every other type is treated as a system task posted under the app name.
            if (task.getType() == 0) { // 族长任务
                signView.setText(R.string.family_task_title);
                signView.setBackgroundResource(R.drawable.sign_task_chieftain);
                posterView.setText(mContext.getString(R.string.chief_post_prefix) + task.getUname());
            } else { // 系统任务
                signView.setText(R.string.system_task_title);
                signView.setBackgroundResource(R.drawable.sign_task_system);
                posterView.setText(mContext.getString(R.string.app_name));
            }

            datetimeView.setText(DatetimeUtils.getFuzzyTime(task.getCreate_time()));
            coverView.setImageUrl(task.getCover());

            // The listener sits on the dedicated click view rather than the whole row. It captures
            // the position and task from this binding and checks for a null listener at click
            // time.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null == mFamilyTaskClickedListener) {
                        return;
                    }
                    mFamilyTaskClickedListener.onFamilyTaskClicked(position, task);
                }
            });
        }
    }

    public interface OnFamilyTaskClickedListener {
        void onFamilyTaskClicked(int position, FamilyTask task);
    }
}
