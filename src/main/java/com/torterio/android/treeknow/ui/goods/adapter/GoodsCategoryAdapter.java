/*
 * Binds goods categories to RecyclerView cards. Each card has a banner, name, description, an icon
 * chosen by category id, an action button, a "more" link and up to three tree entries parsed from
 * the category's JSON extra string. The constructor computes the card width and banner height
 * once. The category's enabled flag controls whether the button, the tree entries and the "more"
 * link respond. Taps go to an optional listener: taps on the whole category report the category
 * and its position, and taps on a tree entry report the id taken from the JSON.
 */
package com.torterio.android.treeknow.ui.goods.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.goods.model.GoodsCategory;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.views.RoundedImageView;

import java.util.List;

public class GoodsCategoryAdapter extends AbstractCommonAdapter<GoodsCategory> {

    private int mItemWidth;
    private int mItemHeight;
    private OnItemClickedListener mOnItemClickedListener;

    public GoodsCategoryAdapter(Context context, RecyclerView recyclerView, List<GoodsCategory> data) {
        super(context, recyclerView, data);
        // The width is the screen width minus 30dp, and the height is 0.508 of that width,
        // truncated by the int cast. For example, with 1080 px and dip2px(30) giving 90, the width
        // is 990 and the height is (int) 502.92 = 502.
        mItemWidth = AppUtils.getScreenWidth(mContext) - DensityUtils.dip2px(mContext, 30);
        mItemHeight = (int) (mItemWidth * 0.508f);
    }

    /**
     * This refills the same mData list in place and then redraws all items.
     */
    public void refreshData(List<GoodsCategory> data) {
        mData.clear();
        mData.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_goods_category_list, parent, false);
        return new TreeViewHolder(view);
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, GoodsCategory goods, int position) {
        TreeViewHolder viewHolder = (TreeViewHolder) holder;
        viewHolder.bindData(goods, position);
    }

    /**
     * treeViews and divideViews are paired by index, so slot i's entry and its divider are always
     * shown or hidden together.
     */
    class TreeViewHolder extends RecyclerView.ViewHolder {

        View clickView;
        RoundedImageView imageView;
        TextView nameView, descView;
        Button viewBtn;
        ImageView iconView;
        TextView[] treeViews;
        View[] divideViews;
        View moreView;

        public TreeViewHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_goods_category_list_click);
            imageView = itemView.findViewById(R.id.item_goods_category_list_img);
            nameView = itemView.findViewById(R.id.item_goods_category_list_name);
            descView = itemView.findViewById(R.id.item_goods_category_list_desc);
            viewBtn = itemView.findViewById(R.id.item_goods_category_list_view);
            iconView = itemView.findViewById(R.id.item_goods_category_list_icon);
            // The array size of three caps how many tree entries a card can show, however many the
            // JSON holds.
            treeViews = new TextView[3];
            treeViews[0] = itemView.findViewById(R.id.item_goods_category_list_tree1);
            treeViews[1] = itemView.findViewById(R.id.item_goods_category_list_tree2);
            treeViews[2] = itemView.findViewById(R.id.item_goods_category_list_tree3);
            divideViews = new View[3];
            divideViews[0] = itemView.findViewById(R.id.item_goods_category_list_divide1);
            divideViews[1] = itemView.findViewById(R.id.item_goods_category_list_divide2);
            divideViews[2] = itemView.findViewById(R.id.item_goods_category_list_divide3);
            moreView = itemView.findViewById(R.id.item_goods_category_list_more);
        }

        public void bindData(final GoodsCategory item, final int position) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = mItemWidth;
            params.height = mItemHeight;
            imageView.setLayoutParams(params);

            imageView.setImageUrl(item.getImg());
            nameView.setText(item.getName());
            descView.setText(item.getDesc());

            // An enabled category gets the "view" label and a listener that reports the whole
            // category and its position.
            if (item.getEnabled()) {
                viewBtn.setEnabled(true);
                viewBtn.setText(R.string.view_rightnow);
                viewBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickedListener == null) return;
                        mOnItemClickedListener.onItemClick(item, position);
                    }
                });
            } else {
                // A disabled button does not dispatch clicks, so this branch only has to change
                // the label and the enabled state.
                viewBtn.setEnabled(false);
                viewBtn.setText(R.string.not_supported);
            }

            // The icon is found by resource name, so category id 2 looks up mipmap
            // "ic_tree_category_2". getIdentifier returns 0 when no resource has that name.
            String iconName = "ic_tree_category_" + item.getId();
            int iconId = mContext.getResources().getIdentifier(iconName, "mipmap", mContext.getPackageName());
            iconView.setImageResource(iconId);

            // extra is expected to be a JSON array whose objects each carry a "name" and an
            // integer "id".
            JSONArray array = JSON.parseArray(item.getExtra());
            for (int i = 0; i < treeViews.length; i++) {
                // Visibility is set in both branches because holders are recycled. For example,
                // with a two-element array, slots 0 and 1 are shown and slot 2 and its divider are
                // hidden, even if an earlier bind had shown all three.
                if (i < array.size()) {
                    JSONObject object = (JSONObject) array.get(i);
                    divideViews[i].setVisibility(View.VISIBLE);
                    treeViews[i].setVisibility(View.VISIBLE);
                    treeViews[i].setText(object.getString("name"));
                    // The id is copied into a final local so that each anonymous listener captures
                    // this iteration's value.
                    final int id = object.getInteger("id");
                    treeViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOnItemClickedListener == null) return;
                            mOnItemClickedListener.onGoodsClicked(id);
                        }
                    });
                    // Tree entries stay visible for a disabled category but stop responding to
                    // taps.
                    treeViews[i].setEnabled(item.getEnabled());
                } else {
                    divideViews[i].setVisibility(View.GONE);
                    treeViews[i].setVisibility(View.GONE);
                }
            }
            // The "more" link reports the same whole-category tap as the enabled button.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickedListener == null) return;
                    mOnItemClickedListener.onItemClick(item, position);
                }
            });
            moreView.setEnabled(item.getEnabled());
        }
    }


    /**
     * There are two callbacks: onItemClick for taps on the whole category, and onGoodsClicked with
     * the id of a tapped tree entry.
     */
    public interface OnItemClickedListener {
        void onItemClick(GoodsCategory item, int position);

        void onGoodsClicked(int goodsId);
    }

    public void setOnItemClickedListener(OnItemClickedListener onItemClickedListener) {
        mOnItemClickedListener = onItemClickedListener;
    }
}
