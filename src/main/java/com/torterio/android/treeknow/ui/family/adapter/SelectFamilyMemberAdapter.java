/*
 * Shows family members as a single-choice list and reports which one the user picked. The
 * constructor and refreshData wrap each FamilyMember in a FamilyMemberItem that carries its own
 * selected flag. Rows are bound by FamilyMemberViewHolder. Its click listener moves the selection
 * and records the chosen index in mLastSelectedPosition, which getSelectedFamilyMember reads. The
 * flags and the index are shared state and must agree: at most one item is flagged, and it is the
 * one at the stored index.
 */
package com.torterio.android.treeknow.ui.family.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.views.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择家族成员适配器
 */
public class SelectFamilyMemberAdapter extends AbstractCommonAdapter<SelectFamilyMemberAdapter.FamilyMemberItem> {

    /**
     * Index into mData of the chosen item; -1 means nothing is chosen yet.
     */
    private int mLastSelectedPosition = -1;

    public SelectFamilyMemberAdapter(Context context, RecyclerView recyclerView, List<FamilyMember> dataList) {
        super(context, recyclerView);
        // Replaces the inherited data list with a new one that holds wrappers, each starting
        // unselected.
        mData = new ArrayList<>();
        for (FamilyMember familyMember : dataList) {
            mData.add(new FamilyMemberItem(familyMember));
        }
    }

    /**
     * 刷新数据
     *
     * @param dataList 刷新数据
     */
    public void refreshData(List<FamilyMember> dataList) {
        mData.clear();
        // The old index would point into the replaced list, so the selection is cleared along with
        // the items.
        mLastSelectedPosition = -1;
        for (FamilyMember familyMember : dataList) {
            mData.add(new FamilyMemberItem(familyMember));
        }
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_select_family_member, parent, false);
        return new FamilyMemberViewHolder(view);
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, FamilyMemberItem dataItem, int position) {
        // The cast holds because onCreateViewHolder only ever returns FamilyMemberViewHolder.
        FamilyMemberViewHolder viewHolder = (FamilyMemberViewHolder) holder;
        viewHolder.bindData(dataItem, position);
    }

    /**
     * 获取选择家族数据
     *
     * @return FamilyMember
     */
    public FamilyMember getSelectedFamilyMember() {
        // Returns null until a row has been clicked, and again after refreshData.
        return mLastSelectedPosition == -1 ? null : mData.get(mLastSelectedPosition).member;
    }

    /**
     * 可选择的成员项
     */
    class FamilyMemberItem {
        /**
         * The flag lives on the item rather than the view, so a recycled row shows the right state
         * when it is bound again.
         */
        boolean isSelected = false;
        FamilyMember member;

        public FamilyMemberItem(FamilyMember familyMember) {
            member = familyMember;
        }
    }

    /**
     * 成员条目ViewHolder
     */
    private class FamilyMemberViewHolder extends RecyclerView.ViewHolder {
        View clickView;
        RadioButton radioButton;
        NetworkImageView headView;
        TextView nameView;

        public FamilyMemberViewHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_select_family_member_click);
            radioButton = itemView.findViewById(R.id.item_select_family_member_radio);
            headView = itemView.findViewById(R.id.item_select_family_member_img);
            nameView = itemView.findViewById(R.id.item_select_family_member_name);
        }

        void bindData(final FamilyMemberItem item, final int position) {

            // The listener is set again on every bind, so it always uses this bind's item and
            // position. For example, with row 2 chosen and row 5 clicked, item 5 is flagged and
            // redrawn, item 2 is cleared and redrawn, and the index becomes 5. Clicking the row
            // that is already chosen does nothing.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLastSelectedPosition == position) {
                        return;
                    }
                    item.isSelected = true;
                    notifyItemChanged(position);
                    if (mLastSelectedPosition != -1) {
                        mData.get(mLastSelectedPosition).isSelected = false;
                        notifyItemChanged(mLastSelectedPosition);
                    }
                    mLastSelectedPosition = position;
                }
            });

            nameView.setText(item.member.getName());
            headView.setImageUrl(item.member.getHeadimg());
            radioButton.setChecked(item.isSelected);
            // Marking the row view selected lets a state-list background follow the same flag as
            // the radio button.
            clickView.setSelected(item.isSelected);
        }
    }
}
