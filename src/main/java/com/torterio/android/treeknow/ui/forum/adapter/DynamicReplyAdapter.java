/*
 * Displays a list of second-level replies on a dynamic as RecyclerView rows, backed by the base
 * adapter's mData list. refreshData, appendData and insertDynamicSecondReply edit that list and
 * then send the matching RecyclerView notification. onCreateViewHolder and onBindViewHolderData
 * route each row to ReplyViewHolder.bindData. bindData fills in the author's avatar, name, fuzzy
 * time and content, and wires clicks to the optional OnItemClickedListener. mUid decides whether
 * the content line gets a coloured "reply to" prefix.
 */
package com.torterio.android.treeknow.ui.forum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.forum.model.DynamicSecondReply;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.views.RoundedImageView;

import java.util.List;

public class DynamicReplyAdapter extends AbstractCommonAdapter<DynamicSecondReply> {
    /**
     * User id used in bindData: a reply whose target uid equals this value shows only its content,
     * with no prefix naming the target.
     */
    private int mUid;

    public DynamicReplyAdapter(Context context, RecyclerView recyclerView, List<DynamicSecondReply> replies, int uid) {
        super(context, recyclerView, replies);
        mUid = uid;
    }

    /**
     * Clears the list and then copies the new replies in, so a null or empty argument leaves an
     * empty list, followed by a full refresh.
     */
    public void refreshData(List<DynamicSecondReply> replies) {
        mData.clear();
        if (replies != null && replies.size() > 0) {
            mData.addAll(replies);
        }
        notifyDataSetChanged();
    }

    /**
     * The range starts at the old size. For example, with 5 rows, appending 3 reports positions 5
     * to 7 as inserted. The replies argument must be non-null, since its size is read directly.
     */
    public void appendData(List<DynamicSecondReply> replies) {
        int start = mData.size();
        mData.addAll(replies);
        notifyItemRangeInserted(start, replies.size());
    }

    /**
     * Places the reply at the top of the list and animates only that row.
     */
    public void insertDynamicSecondReply(DynamicSecondReply reply) {
        mData.add(0, reply);
        notifyItemInserted(0);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int type) {
        View itemView = inflater.inflate(R.layout.item_dynamic_rreply_list, parent, false);
        ReplyViewHolder viewHolder = new ReplyViewHolder(itemView);
        return viewHolder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, DynamicSecondReply item, int position) {
        ReplyViewHolder vh = (ReplyViewHolder)holder;
        vh.bindData(item, position);
    }

    /**
     * Optional receiver of head and row clicks. It is set after construction and read at click
     * time, so it can be set or replaced at any point.
     */
    private OnItemClickedListener mOnItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mOnItemClickedListener = listener;
    }

    public interface OnItemClickedListener {
        void onUserHeadClicked(View headView, int uid, String headImg, String nickname);
        void onItemClicked(DynamicSecondReply item, int position);
    }

    private class ReplyViewHolder extends RecyclerView.ViewHolder {
        private View clickView;
        private RoundedImageView headView;
        private TextView nameView;
        private TextView datetimeView;
        private TextView contentView;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_dynamic_rreply_list_click);
            headView = itemView.findViewById(R.id.item_dynamic_rreply_list_head);
            nameView = itemView.findViewById(R.id.item_dynamic_rreply_list_name);
            datetimeView = itemView.findViewById(R.id.item_dynamic_rreply_list_datetime);
            contentView = itemView.findViewById(R.id.item_dynamic_rreply_list_content);
        }

        public void bindData(final DynamicSecondReply item, final int position) {
            headView.setImageUrl(item.getFrom_head());
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When no listener is set, head clicks are ignored.
                    if (mOnItemClickedListener == null) return;
                    mOnItemClickedListener.onUserHeadClicked(view, item.getFrom_uid(), item.getFrom_head(), item.getFrom_name());
                }
            });
            nameView.setText(item.getFrom_name());
            datetimeView.setText(DatetimeUtils.getFuzzyTime(item.getDatetime()));
            // When the reply targets mUid, only the plain content is shown. Otherwise the text
            // becomes label + target name + ":" + content.
            if (item.getTo_uid() == mUid) {
                contentView.setText(item.getContent());
            }
            else {
                String replayLabel = mContext.getString(R.string.notice_reply_label);
                String replyName = item.getTo_name();
                // Only the target name is coloured. With a label of length L and a name of length
                // N, the span covers characters [L, L+N), and INCLUSIVE_EXCLUSIVE means text
                // inserted at the start of the span takes the colour while text at its end does
                // not.
                SpannableString ss = new SpannableString(replayLabel + replyName + ":" + item.getContent());
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#507DAF")), replayLabel.length(), replayLabel.length() + replyName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                contentView.setText(ss);
            }

            // The row click passes the item and the position it had when this row was bound.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickedListener.onItemClicked(item, position);
                }
            });
        }
    }
}
