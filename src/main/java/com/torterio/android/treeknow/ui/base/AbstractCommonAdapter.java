/*
 * Shows mData followed by one footer row, present only when there is at least one item, whose text
 * follows the load status. Binding the footer while Loading calls the OnLoadMoreListener, guarded
 * so it fires once until the owner reports the outcome through setLoadStatus. On Failure a tap on
 * the footer switches back to Loading and asks again. Grid and staggered layouts are adjusted so
 * the footer spans the full width.
 */
package com.torterio.android.treeknow.ui.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;

import java.util.List;

/**
 * A RecyclerView adapter over mData with a load-more footer after the last row. While the status
 * is Loading, showing the footer asks the OnLoadMoreListener for the next page once; a Failure
 * footer retries on a tap.
 */
public abstract class AbstractCommonAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Integer.MIN_VALUE keeps the footer type apart from the types subclasses return, as long as
     * none of them returns this value.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected Context mContext;
    protected List<T> mData;

    /**
     * Starts at NoMore, so the footer requests nothing until the owner sets Loading.
     */
    private LoadStatus mLoadStatus = LoadStatus.NoMore;
    /**
     * Set when onLoadMore has been called and cleared only by setLoadStatus, so rebinding the
     * footer while scrolling does not request the same page twice.
     */
    private boolean mLoadMoreRequested;
    private OnLoadMoreListener mOnLoadMoreListener;

    public AbstractCommonAdapter(Context context, RecyclerView recyclerView) {
        this(context, recyclerView, null);
    }

    public AbstractCommonAdapter(Context context, RecyclerView recyclerView, List<T> data) {
        this.mContext = context;
        this.mData = data;
        // The layout manager must already be set on the RecyclerView, or no grid adjustment is
        // made.
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            // The footer takes a whole row of a grid.
            final GridLayoutManager.SpanSizeLookup lookup = ((GridLayoutManager) manager).getSpanSizeLookup();
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Other positions keep the span the earlier lookup gave, so a subclass lookup
                    // set before this adapter still applies; one set afterwards replaces this
                    // wrapper.
                    return getItemViewType(position) == TYPE_FOOTER
                            ? ((GridLayoutManager) manager).getSpanCount() : lookup.getSpanSize(position);
                }
            });
        }
    }

    protected abstract RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected abstract void onBindViewHolderData(RecyclerView.ViewHolder holder, T item, int position);

    protected int getSubItemViewType(int position) {
        return 0;
    }

    public void setLoadStatus(LoadStatus status) {
        mLoadStatus = status;
        mLoadMoreRequested = false;
        // With no data there is no footer row to refresh; otherwise the footer sits at index
        // getDataSize(), so 20 items put it at position 20.
        if (getDataSize() > 0) {
            notifyItemChanged(getDataSize());
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.mOnLoadMoreListener = listener;
    }

    private int getDataSize() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemCount() {
        int size = getDataSize();
        // An empty or null list shows nothing, not even the footer; 10 items give a count of 11.
        return size == 0 ? 0 : size + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getDataSize() ? TYPE_FOOTER : getSubItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            TextView footer = new TextView(mContext);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            footer.setGravity(Gravity.CENTER);
            // 12 dp in pixels, for example 24 px at density 2.0.
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            footer.setPadding(padding, padding, padding, padding);
            return new FooterViewHolder(footer);
        }
        return onCreateViewHolder(LayoutInflater.from(mContext), parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            ((FooterViewHolder) holder).bind();
        } else {
            // Subclasses never get the footer position, so position always indexes into mData
            // here.
            onBindViewHolderData(holder, mData.get(position), position);
        }
    }

    private void requestLoadMore() {
        if (!mLoadMoreRequested && mOnLoadMoreListener != null) {
            mLoadMoreRequested = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView textView;

        FooterViewHolder(TextView itemView) {
            super(itemView);
            textView = itemView;
            textView.setOnClickListener(this);
        }

        void bind() {
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // Staggered grids have no span lookup, so the footer's own layout params are marked
            // full span at each bind.
            if (params instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) params).setFullSpan(true);
            }
            switch (mLoadStatus) {
                case Loading:
                    textView.setText(R.string.load_more_loading);
                    // Binding is what fetches the next page: once the footer scrolls into view at
                    // the end of the list, its bind calls onLoadMore.
                    requestLoadMore();
                    break;
                case Failure:
                    textView.setText(R.string.load_more_failure);
                    break;
                default:
                    textView.setText(R.string.load_more_no_more);
                    break;
            }
        }

        @Override
        public void onClick(View v) {
            // Taps do nothing in Loading or NoMore. Setting Loading here leaves mLoadMoreRequested
            // alone; setLoadStatus(Failure) has already cleared it, so the retry is sent.
            if (mLoadStatus == LoadStatus.Failure) {
                mLoadStatus = LoadStatus.Loading;
                textView.setText(R.string.load_more_loading);
                requestLoadMore();
            }
        }
    }

    public enum LoadStatus {
        Loading, NoMore, Failure
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
