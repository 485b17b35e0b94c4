/*
 * Holds family-change messages in the inherited mData and renders one row per message. Rows can be
 * replaced, appended or marked handled. Each row is bound by msg_type, and within the two
 * invitation types (0 join, 3 merge) by status. Status 0 shows an enabled action button, while 1
 * and 2 show a disabled "agreed" or "refused" label. Button clicks go to an optional listener with
 * the row position and message, and updateMessageStatusWithPosition marks a row as status 1 so its
 * button re-binds as agreed.
 */
package com.torterio.android.treeknow.ui.family.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.family.model.FamilyMessage;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.views.NetworkImageView;

import java.util.List;

/**
 * 家族变更消息适配器
 */

public class FamilyMessageAdapter extends AbstractCommonAdapter<FamilyMessage> {
    /**
     * May be null. Each click handler checks it at click time, so it can be set before or after
     * rows are bound.
     */
    private OnFamilyMessageClickedListener mOnFamilyMessageClickedListener;

    public FamilyMessageAdapter(Context context, RecyclerView recyclerView, List<FamilyMessage> data) {
        super(context, recyclerView, data);
    }

    /**
     * A null or empty list clears every row rather than being ignored.
     */
    public void refreshData(List<FamilyMessage> list) {
        mData.clear();
        if (list != null && list.size() > 0) {
            mData.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void appendData(List<FamilyMessage> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // The old size is taken before addAll, so the inserted range starts at the previous end.
        // For example, 10 rows plus 5 new ones gives notifyItemRangeInserted(10, 5).
        int index = mData.size();
        mData.addAll(list);
        notifyItemRangeInserted(index, list.size());
    }

    public void updateMessageStatusWithPosition(int position) {
        FamilyMessage message = mData.get(position);
        // Status 1 makes types 0 and 3 re-bind with the "agreed" label and a disabled button.
        message.setStatus(1);
        notifyItemChanged(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_family_message_list, parent, false);
        return new FamilyMessageHolder(view);
    }

    /**
     * Reads the message from mData at the position rather than using the item argument.
     */
    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, FamilyMessage item, int position) {
        ((FamilyMessageHolder) holder).bindData(position, mData.get(position));
    }

    public void setOnFamilyMessageClickedListener(OnFamilyMessageClickedListener onFamilyMessageClickedListener) {
        mOnFamilyMessageClickedListener = onFamilyMessageClickedListener;
    }

    private class FamilyMessageHolder extends RecyclerView.ViewHolder {
        NetworkImageView headView;
        TextView nameView, descView, datetimeView;
        Button btnView;

        public FamilyMessageHolder(@NonNull View itemView) {
            super(itemView);

            headView = (NetworkImageView) itemView.findViewById(R.id.item_family_message_list_img);
            nameView = (TextView) itemView.findViewById(R.id.item_family_message_list_name);
            descView = (TextView) itemView.findViewById(R.id.item_family_message_list_msg);
            datetimeView = (TextView) itemView.findViewById(R.id.item_family_message_list_datetime);
            btnView = (Button) itemView.findViewById(R.id.item_family_message_list_agree);
        }

        public void bindData(final int position, final FamilyMessage message) {
            headView.setImageUrl(message.getFrom_head());
            nameView.setText(message.getFrom_name());

            // Types 0 and 3 are actionable invitations, 1 and 2 are join results, and 4 and 5 are
            // merge results. Any other value changes only the avatar, name and time.
            switch (message.getMsg_type()) {
                case 0: // 入族邀请
                    btnView.setVisibility(View.VISIBLE);
                    // Only status 0 gets an enabled button with a join listener; the other
                    // statuses show a disabled result label.
                    switch (message.getStatus()) {
                        case 0: // 未加入
                            btnView.setText(R.string.agree);
                            btnView.setEnabled(true);
                            btnView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (null == mOnFamilyMessageClickedListener) {
                                        return;
                                    }
                                    mOnFamilyMessageClickedListener.onJoinFamilyClicked(position, message);
                                }
                            });
                            break;
                        case 1: // 已加入
                            btnView.setText(R.string.agreed);
                            btnView.setEnabled(false);
                            break;
                        case 2: // 已拒绝
                            btnView.setText(R.string.refused);
                            btnView.setEnabled(false);
                            break;
                    }

                    // The sender's name is formatted into the invitation text.
                    descView.setText(String.format(mContext.getString(R.string.invited_to_join_family), message.getFrom_name()));
                    break;
                case 1: // 已入族
                    // INVISIBLE keeps the button's space in the row, while types 4 and 5 use GONE,
                    // which collapses it.
                    btnView.setVisibility(View.INVISIBLE);
                    descView.setText(mContext.getString(R.string.joined_in_family));
                    btnView.setEnabled(false);
                    break;
                case 2: // 拒绝入族
                    btnView.setVisibility(View.INVISIBLE);
                    descView.setText(mContext.getString(R.string.refuse_to_join_in_family));
                    btnView.setEnabled(false);
                    break;
                case 3: // 家族合并邀请
                    btnView.setVisibility(View.VISIBLE);
                    // Uses the same status mapping as join invitations, but the enabled label is
                    // the merge text.
                    switch (message.getStatus()) {
                        case 0: // 未加入
                            btnView.setText(R.string.merge_famliy);
                            btnView.setEnabled(true);
                            break;
                        case 1: // 已加入
                            btnView.setText(R.string.agreed);
                            btnView.setEnabled(false);
                            break;
                        case 2: // 已拒绝
                            btnView.setText(R.string.refused);
                            btnView.setEnabled(false);
                            break;
                    }

                    descView.setText(String.format(mContext.getString(R.string.invited_to_merge_family), message.getFrom_name()));
                    // The merge listener is attached for every status, but clicks only reach it
                    // when status 0 has enabled the button.
                    btnView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null == mOnFamilyMessageClickedListener) {
                                return;
                            }
                            mOnFamilyMessageClickedListener.onMergeFamilyClicked(position, message);
                        }
                    });
                    break;
                case 4: // 允许家族合并
                    btnView.setVisibility(View.GONE);
                    descView.setText(mContext.getString(R.string.merged_in_family));
                    btnView.setEnabled(false);
                    break;
                case 5: // 拒绝家族合并
                    btnView.setVisibility(View.GONE);
                    descView.setText(mContext.getString(R.string.refuse_to_merge_in_family));
                    btnView.setEnabled(false);
                    break;
            }

            // The timestamp is shown as fuzzy relative time rather than a full date.
            datetimeView.setText(DatetimeUtils.getFuzzyTime(message.getDatetime()));
        }
    }

    public interface OnFamilyMessageClickedListener {
        void onJoinFamilyClicked(int position, FamilyMessage message);

        void onMergeFamilyClicked(int position, FamilyMessage message);
    }
}
