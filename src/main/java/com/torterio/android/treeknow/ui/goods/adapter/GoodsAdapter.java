/*
 * Binds a list of goods to RecyclerView items in which the cover image has a fixed width and a
 * height scaled to that cover's own aspect ratio. The constructor computes the width once, as half
 * of the screen width minus 35dp, and every holder uses it. refreshData replaces the backing list
 * and redraws everything. Taps on an item go to an optional listener, which is read at click time,
 * so it can be set or changed after items are bound.
 */
package com.torterio.android.treeknow.ui.goods.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.goods.model.Goods;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.views.RoundedImageView;

import java.util.List;

public class GoodsAdapter extends AbstractCommonAdapter<Goods> {

    private int mItemWidth;
    private OnItemClickedListener mOnItemClickedListener;

    public GoodsAdapter(Context context, RecyclerView recyclerView, List<Goods> data) {
        super(context, recyclerView, data);
        // The result is half of the screen width minus 35dp, rounded. For example, if the screen
        // is 1080 px and dip2px(35) gives 105, then (1080 - 105) / 2.0 = 487.5, which rounds to
        // 488.
        mItemWidth = Math.round((AppUtils.getScreenWidth(mContext) - DensityUtils.dip2px(mContext, 35)) / 2.0F);
    }

    /**
     * The existing mData list is refilled in place rather than replaced, and a full
     * notifyDataSetChanged redraws every visible item.
     */
    public void refreshData(List<Goods> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_goods_list, parent, false);
        return new TreeViewHolder(view);
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, Goods goods, int position) {
        TreeViewHolder viewHolder = (TreeViewHolder) holder;
        viewHolder.bindData(goods, position);
    }

    /**
     * Each holder looks up its child views once per inflated item, so bindData only has to set
     * sizes, text and listeners.
     */
    class TreeViewHolder extends RecyclerView.ViewHolder {

        View clickView;
        RoundedImageView imageView;
        View contentView;
        TextView nameView, descView, priceView;

        public TreeViewHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_goods_list_click);
            imageView = itemView.findViewById(R.id.item_goods_list_img);
            contentView = itemView.findViewById(R.id.item_goods_list_content);
            nameView = itemView.findViewById(R.id.item_goods_list_name);
            descView = itemView.findViewById(R.id.item_goods_list_desc);
            priceView = itemView.findViewById(R.id.item_goods_list_price);
        }

        public void bindData(final Goods item, final int position) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = mItemWidth;
            // This is integer arithmetic, and multiplying before dividing keeps precision. For
            // example, with a width of 488 and a 600x800 cover, 488 * 800 / 600 = 650.
            params.height = mItemWidth * item.getCover_height() / item.getCover_width();
            imageView.setLayoutParams(params);
            // The text area is given the same width as the image so that the two line up.
            ViewGroup.LayoutParams params1 = contentView.getLayoutParams();
            params1.width = mItemWidth;
            contentView.setLayoutParams(params1);

            imageView.setImageUrl(item.getCover());
            nameView.setText(item.getName());
            descView.setText(item.getDesc());
            // The price is shown as the yuan sign followed by the string form of getSolid_price.
            priceView.setText("￥" + item.getSolid_price());

            // Holders are recycled, so a new listener is set on every bind. It replaces the
            // previous one and captures the item and position bound now.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and a tap does nothing until one is set.
                    if (mOnItemClickedListener == null) return;
                    mOnItemClickedListener.onItemClick(item, position);
                }
            });
        }
    }


    /**
     * Receives the tapped Goods and the position it had when it was bound.
     */
    public interface OnItemClickedListener {
        void onItemClick(Goods item, int position);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        mOnItemClickedListener = onItemClickedListener;
    }
}
