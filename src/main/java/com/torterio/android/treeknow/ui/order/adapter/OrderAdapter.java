/*
 * Binds Order items into item_order_list rows for a RecyclerView. Each row's status text, divider,
 * delete view and two buttons are chosen by the order's numeric status, from 0 to 4. Taps on a row
 * and on the pay button are forwarded, with the item and its bind-time position, to an optional
 * OnOrderClickedListener. refreshData replaces the whole list and appendData adds to its end, each
 * with the matching change notification.
 */
package com.torterio.android.treeknow.ui.order.adapter;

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
import com.torterio.android.treeknow.ui.order.model.Order;
import com.torterio.android.treeknow.views.NetworkImageView;

import java.util.List;

/**
 * 订单列表适配器
 */

public class OrderAdapter extends AbstractCommonAdapter<Order> {

    /**
     * Optional; every forwarding click handler checks it for null and does nothing when it is
     * unset.
     */
    private OnOrderClickedListener mOnOrderClickedListener;

    public OrderAdapter(Context context, RecyclerView mRecyclerView, List<Order> mData) {
        super(context, mRecyclerView, mData);
    }

    /**
     * Replaces the contents in place and redraws every row. The argument must not be the adapter's
     * own mData list, because clear() would empty it before addAll runs.
     */
    public void refreshData(List<Order> mData) {
        this.mData.clear();
        this.mData.addAll(mData);
        notifyDataSetChanged();
    }

    public void appendData(List<Order> mData) {
        // The old size becomes the start of the inserted range: with 10 rows, appending 5 notifies
        // positions 10 to 14, and existing rows are not rebound.
        int itemCount = this.mData.size();
        this.mData.addAll(mData);
        notifyItemRangeInserted(itemCount, mData.size());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater mLayoutInflater, ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params are resolved.
        View view = mLayoutInflater.inflate(R.layout.item_order_list, viewGroup, false);
        return new OrderViewHolder(view);
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder viewHolder, Order data, int position) {
        OrderViewHolder orderViewHolder = (OrderViewHolder) viewHolder;
        orderViewHolder.bindData(data, position);
    }

    /**
     * Caches every row view once at creation, so bindData can update them without new lookups when
     * the holder is recycled.
     */
    private class OrderViewHolder extends RecyclerView.ViewHolder {

        View clickView;//点击
        TextView noView;//订单编号
        TextView statusView;//订单状态（待支付、待发货、待收货、待评价、已完成）
        View divider;//分割线
        View deleteView;//删除
        NetworkImageView imgView;//图片
        TextView nameView;//名称
        TextView descView;//描述
        TextView priceView;//价格
        TextView amountView;//购买数量
        Button bt1;//待支付—无、待发货—无、待收货—查看物流、待评价—查看物流、已完成—查看物流
        Button bt2;//待支付—付款、待发货—提醒发货、待收货—确认收货、待评价—评价、已完成—评价完成

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);

            clickView = itemView.findViewById(R.id.item_order_list_click);
            noView = (TextView) itemView.findViewById(R.id.item_order_list_no);
            statusView = (TextView) itemView.findViewById(R.id.item_order_list_status);
            divider = itemView.findViewById(R.id.item_order_list_divider);
            deleteView = itemView.findViewById(R.id.item_order_list_delete);
            imgView = (NetworkImageView) itemView.findViewById(R.id.item_order_list_img);
            nameView = (TextView) itemView.findViewById(R.id.item_order_list_name);
            descView = (TextView) itemView.findViewById(R.id.item_order_list_desc);
            priceView = (TextView) itemView.findViewById(R.id.item_order_list_price);
            amountView = (TextView) itemView.findViewById(R.id.item_order_list_amount);
            bt1 = (Button) itemView.findViewById(R.id.item_order_list_bt1);
            bt2 = (Button) itemView.findViewById(R.id.item_order_list_bt2);
        }

        /**
         * Holders are recycled, so each status case sets the visibility, text, background and
         * listener of every view it uses. A status outside 0 to 4 matches no case, and the row
         * keeps whatever an earlier binding left in those views.
         */
        public void bindData(final Order item, final int position) {
            noView.setText(item.getNo());
            switch (item.getStatus()) {
                // Only pending payment shows the divider and delete view, and it is the only case
                // using the filled button background and hiding bt1.
                case 0: {//待支付
                    statusView.setText(R.string.pending_payment_orders);
                    divider.setVisibility(View.VISIBLE);
                    deleteView.setVisibility(View.VISIBLE);
                    bt1.setVisibility(View.GONE);
                    bt2.setVisibility(View.VISIBLE);
                    bt2.setText(R.string.pay_order);
                    bt2.setBackgroundResource(R.drawable.selector_order_fill_btn_bg);
                    bt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Position is the final parameter captured at bind time, so after
                            // items are inserted above this row the listener still receives the
                            // old position until the row is rebound.
                            if(null == mOnOrderClickedListener) return;
                            mOnOrderClickedListener.onPayClicked(item, position);
                        }
                    });
                    break;
                }
                case 1: {//待发货
                    statusView.setText(R.string.pending_delivery_orders);
                    divider.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    bt1.setVisibility(View.GONE);
                    bt2.setVisibility(View.VISIBLE);
                    bt2.setText(R.string.delievry_remind);
                    bt2.setBackgroundResource(R.drawable.selector_order_hollow_btn_bg);
                    bt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
                }
                case 2: {//待收货
                    statusView.setText(R.string.pending_receive_orders);
                    divider.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    // Statuses 2, 3 and 4 show bt1 with the same logistics text and gray hollow
                    // background; they differ only in bt2's text.
                    bt1.setVisibility(View.VISIBLE);
                    bt1.setText(R.string.check_logistics);
                    bt1.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                    bt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    bt2.setVisibility(View.VISIBLE);
                    bt2.setText(R.string.received_confirm);
                    bt2.setBackgroundResource(R.drawable.selector_order_hollow_btn_bg);
                    bt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
                }
                case 3: {//待评价
                    statusView.setText(R.string.pending_comment_orders);
                    divider.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    bt1.setVisibility(View.VISIBLE);
                    bt1.setText(R.string.check_logistics);
                    bt1.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                    bt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    bt2.setVisibility(View.VISIBLE);
                    bt2.setText(R.string.comment);
                    bt2.setBackgroundResource(R.drawable.selector_order_hollow_btn_bg);
                    bt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
                }
                case 4: {//已完成
                    statusView.setText(R.string.finished_orders);
                    divider.setVisibility(View.GONE);
                    deleteView.setVisibility(View.GONE);
                    bt1.setVisibility(View.VISIBLE);
                    bt1.setText(R.string.check_logistics);
                    bt1.setBackgroundResource(R.drawable.selector_order_hollow_gray_btn_bg);
                    bt1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    bt2.setVisibility(View.VISIBLE);
                    bt2.setText(R.string.comment_finished);
                    bt2.setBackgroundResource(R.drawable.selector_order_hollow_btn_bg);
                    bt2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
                    break;
                }
            }
            // Price and amount are joined to literal prefixes, e.g. price 25 and amount 2 display
            // as "￥25" and "X2".
            imgView.setImageUrl(item.getImg());
            nameView.setText(item.getName());
            descView.setText(item.getDesc());
            priceView.setText("￥"+item.getPrice());
            amountView.setText("X"+item.getAmount());
            // Set again on every bind, so a recycled row does not keep the listener from the item
            // it showed before.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap anywhere on the row's click area forwards the item and its bind-time
                    // position.
                    if(null == mOnOrderClickedListener) return;
                    mOnOrderClickedListener.onOrderClicked(item, position);
                }
            });
        }
    }

    /**
     * It can be set at any time: the bound handlers read the field when clicked, so rows already
     * on screen use the new listener without rebinding.
     */
    public void setOnOrderClickedListener(OnOrderClickedListener onOrderClickedListener) {
        this.mOnOrderClickedListener = onOrderClickedListener;
    }

    /**
     * Receives whole-row taps and pay taps from rows whose status is 0.
     */
    public interface OnOrderClickedListener {

        void onOrderClicked(Order item, int position);

        void onPayClicked(Order item, int position);
    }
}
