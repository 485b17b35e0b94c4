/*
 * Shows a list of collected articles and keeps it in step with data loaded elsewhere: refreshData
 * replaces the whole list, appendData adds a page at the end, and removeItemWithPosition drops one
 * row. The list itself, mData, lives in the base adapter, and each mutator updates it before
 * sending the matching RecyclerView notification. Each row is inflated once into a
 * CollectionHolder and filled on every bind. Taps go to a single optional listener that is read at
 * tap time.
 */
package com.torterio.android.treeknow.ui.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.mine.model.ArticleCollection;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.views.NetworkImageView;

import java.util.List;

public class ArticleCollectionAdapter extends AbstractCommonAdapter<ArticleCollection> {
    public ArticleCollectionAdapter(Context context, List<ArticleCollection> data, RecyclerView view) {
        super(context, view, data);
    }

    /**
     * A null or empty list clears the adapter instead of failing, and notifyDataSetChanged then
     * rebinds every visible row.
     */
    public void refreshData(List<ArticleCollection> newData) {
        mData.clear();
        if (newData != null && newData.size() > 0) {
            mData.addAll(newData);
        }
        notifyDataSetChanged();
    }

    /**
     * The old size is saved before addAll because it is where the new rows start: with 10 items,
     * appending 5 sends notifyItemRangeInserted(10, 5). A null or empty page returns without
     * sending any notification.
     */
    public void appendData(List<ArticleCollection> newData) {
        if (newData == null || newData.size() == 0) {
            return;
        }
        int size = mData.size();
        mData.addAll(newData);
        notifyItemRangeInserted(size, newData.size());
    }

    /**
     * The position must be in range, or List.remove throws IndexOutOfBoundsException before any
     * notification is sent.
     */
    public void removeItemWithPosition(int position) {
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_artile_list_normal, parent, false);
        return new CollectionHolder(itemView);
    }

    /**
     * The row is read from mData by position, not from the data argument.
     */
    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, ArticleCollection data, int position) {
        ((CollectionHolder) holder).bindData(position, mData.get(position));
    }

    /**
     * Looks up its child views once, at creation, so that binding a recycled row only sets their
     * values.
     */
    private class CollectionHolder extends RecyclerView.ViewHolder {
        private View clickView;
        private NetworkImageView coverView;
        private TextView titleView;
        private TextView anchorView;
        private TextView datetimeView;

        public CollectionHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_article_list_normal_click);
            titleView = (TextView) itemView.findViewById(R.id.item_article_list_normal_title);
            anchorView = (TextView) itemView.findViewById(R.id.item_article_list_normal_anchor);
            datetimeView = (TextView) itemView.findViewById(R.id.item_article_list_normal_date);
            coverView = (NetworkImageView) itemView.findViewById(R.id.item_article_list__normal_img);
        }

        /**
         * Called on every bind because holders are recycled. The listener is replaced each time so
         * it captures this bind's item; the position is read when tapped, as a removal above leaves
         * the rows below unbound.
         */
        public void bindData(final int position, final ArticleCollection collection) {
            titleView.setText(collection.getTitle());
            anchorView.setText(collection.getAnchor_name());
            datetimeView.setText(DatetimeUtils.getFuzzyTime(collection.getDatetime()));
            coverView.setImageUrl(collection.getCover());

            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnCollectionClickedListener == null) {
                        return;
                    }

                    mOnCollectionClickedListener.onCollectionClicked(getAdapterPosition(), collection);
                }
            });
        }
    }

    /**
     * While this is null, taps are ignored. Because it is read when a tap happens, it can be set
     * before or after rows are bound.
     */
    private OnCollectionClickedListener mOnCollectionClickedListener;

    public void setOnCollectionClickedListener(OnCollectionClickedListener onCollectionClickedListener) {
        mOnCollectionClickedListener = onCollectionClickedListener;
    }

    /**
     * The position passed is the holder's current adapter position, which can be
     * RecyclerView.NO_POSITION while the holder is unbound or updates are still pending.
     */
    public interface OnCollectionClickedListener {
        void onCollectionClicked(int position, ArticleCollection collection);
    }
}
