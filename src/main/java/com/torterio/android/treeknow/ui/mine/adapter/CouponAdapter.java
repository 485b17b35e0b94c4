/*
 * Shows a list of coupons, each with its name, usage text, deadline and balance, plus a button
 * whose state depends on whether the coupon was used or has expired. refreshData swaps in a whole
 * new list and redraws every row. Each bind computes the deadline from the coupon's start time and
 * effective duration and compares it with the current clock. Taps on the row and on the button go
 * to one optional listener, which is read when the tap happens.
 */
package com.torterio.android.treeknow.ui.mine.adapter;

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
import com.torterio.android.treeknow.ui.mine.model.Coupon;
import com.torterio.android.treeknow.utils.DatetimeUtils;

import java.util.List;

public class CouponAdapter extends AbstractCommonAdapter<Coupon> {

    public CouponAdapter(Context context, RecyclerView view, List data) {
        super(context, view, data);
    }

    /**
     * The list must not be null, because Collection.addAll throws NullPointerException on a null
     * argument after mData has already been cleared.
     */
    public void refreshData(List<Coupon> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_coupon_list, parent, false);
        return new CouponViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, Coupon data, int position) {
        ((CouponViewHolder) holder).bindData(data, position);
    }

    private class CouponViewHolder extends RecyclerView.ViewHolder {
        private View clickView;
        private TextView nameView;
        private TextView descView;
        private TextView deadlineView;
        private TextView moneyView;
        private Button useView;

        public CouponViewHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_coupon_list_click);
            nameView = (TextView) itemView.findViewById(R.id.item_coupon_list_name);
            descView = (TextView) itemView.findViewById(R.id.item_coupon_list_usage_desc);
            deadlineView = (TextView) itemView.findViewById(R.id.item_coupon_list_deadline);
            moneyView = (TextView) itemView.findViewById(R.id.item_coupon_list_money);
            useView = (Button) itemView.findViewById(R.id.item_coupon_list_use);
        }

        /**
         * The three prefix strings are format patterns taken from resources, and each one is
         * filled with a single value.
         */
        public void bindData(final Coupon coupon, final int position) {
            nameView.setText(String.format(mContext.getString(R.string.name_prefix), coupon.getName()));
            descView.setText(String.format(mContext.getString(R.string.usage_prefix), coupon.getUse_desc()));

            // The deadline is the start time plus the duration, for example 1,000,000 + 86,400,000
            // = 87,400,000. Because it is compared with System.currentTimeMillis(), both values
            // are taken as epoch milliseconds.
            long effDuration = coupon.getStart_datetime() + coupon.getEffective_duration();
            String deadline = DatetimeUtils.getFuzzyTime(effDuration);
            deadlineView.setText(String.format(mContext.getString(R.string.deadline_prefix), deadline));

            // Concatenating with an empty string turns the balance into text, so TextView.setText
            // receives a CharSequence. An int would instead be taken as a string resource id.
            moneyView.setText("" + coupon.getBalance());

            // Being used takes priority over expiry. An unused coupon stays usable up to and
            // including the exact deadline millisecond, and after that it shows as overdue.
            if (coupon.getUsed()) {
                useView.setEnabled(false);
                useView.setText(R.string.status_used);
            } else {
                if (System.currentTimeMillis() <= effDuration) {
                    useView.setEnabled(true);
                    useView.setText(R.string.status_unused);
                } else {
                    useView.setEnabled(false);
                    useView.setText(R.string.status_overdue);
                }
            }

            // This passes the position captured when the row was bound, not the holder's current
            // adapter position.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickedListener == null) {
                        return;
                    }

                    mOnItemClickedListener.onItemClicked(coupon, position);
                }
            });

            // A disabled Button does not deliver clicks, so this callback fires only for coupons
            // that are unused and not yet expired.
            useView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickedListener == null) {
                        return;
                    }

                    mOnItemClickedListener.onUserCouponClicked(coupon);
                }
            });
        }
    }

    private OnItemClickedListener mOnItemClickedListener;

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mOnItemClickedListener = listener;
    }

    /**
     * onItemClicked reports a tap anywhere on the row. onUserCouponClicked reports a tap on the
     * use button.
     */
    public interface OnItemClickedListener {
        void onItemClicked(Coupon coupon, int position);

        void onUserCouponClicked(Coupon coupon);
    }

}
