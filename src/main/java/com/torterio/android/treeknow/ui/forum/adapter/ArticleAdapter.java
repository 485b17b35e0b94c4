/*
 * Feeds a RecyclerView with a forum article list whose first row may be a banner of hot articles,
 * followed by one row per article. The incoming hot-article and article lists are flattened into
 * Item rows in mData, and each row's type picks both the layout and the view holder that binds it.
 * refreshData replaces everything and also sets the banner to load again, while appendData and
 * updateAddedArticle add article rows with item-level notifications. Clicks on a banner page or an
 * article row are passed to the OnArticleClickedListener when one is set.
 */
package com.torterio.android.treeknow.ui.forum.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.model.HotArticle;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.views.BannerLayout;
import com.torterio.android.treeknow.views.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 精彩文章列表Adapter
 */

public class ArticleAdapter extends AbstractCommonAdapter<ArticleAdapter.Item> {

    private final int TYPE_BANNER = 0;
    private final int TYPE_ARTICLE = 1;

    /**
     * refreshData and the constructor that takes the data set this. The banner row's bindData
     * clears it on first use, so rebinding the recycled banner while scrolling does not reload
     * the BannerLayout or restart its autoplay.
     */
    private boolean isRefresh;

    public interface OnArticleClickedListener {
        void onHotArticleClicked(HotArticle article);
        void onArticleClicked(Article article);
    }
    private OnArticleClickedListener mOnArticleClickedListener;

    /**
     * One list row: banners is set only for TYPE_BANNER and article only for TYPE_ARTICLE, and
     * type tells which of them applies.
     */
    class Item {
        List<HotArticle> banners;
        Article article;
        int type;
    }

    /**
     * Adds no rows; isRefresh stays false until refreshData is called.
     */
    public ArticleAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        isRefresh = false;
    }

    public ArticleAdapter(Context context, List<HotArticle> hotArticles, List<Article> articles, RecyclerView recyclerView) {
        super(context, recyclerView);
        isRefresh = true;
        resetData(hotArticles, articles);
    }

    /**
     * Clears and refills mData in place, and a banner row exists only for a non-empty hot list,
     * always as row 0. For example, 3 hot articles and 10 articles give 11 rows with the banner
     * first.
     */
    private void resetData(List<HotArticle> hotArticles, List<Article> articles) {
        if (mData == null) {
            mData = new ArrayList<>();
        } else {
            mData.clear();
        }

        if (hotArticles != null && hotArticles.size() > 0) {
            Item item = new Item();
            item.type = TYPE_BANNER;
            // The banner row holds its own list, so later additions to or removals from the
            // caller's list do not change it.
            item.banners = new ArrayList<>();
            item.banners.addAll(hotArticles);
            mData.add(item);
        }

        if (articles != null && articles.size() > 0) {
            for (Article article : articles) {
                Item item = new Item();
                item.type = TYPE_ARTICLE;
                item.article = article;
                mData.add(item);
            }
        }
    }

    public void refreshData(List<HotArticle> hotArticles, List<Article> articles) {
        isRefresh = true;
        resetData(hotArticles, articles);
        notifyDataSetChanged();
    }

    public void appendData(List<Article> articles) {
        // Null or empty input adds nothing and sends no notification.
        if (articles == null || articles.size() == 0) {
            return;
        }

        int originalSize = mData.size();
        for (Article article : articles) {
            Item item = new Item();
            item.type = TYPE_ARTICLE;
            item.article = article;
            mData.add(item);
        }
        // Only the new range is announced; for example, 11 rows plus 5 articles reports 5
        // insertions starting at position 11.
        notifyItemRangeInserted(originalSize, articles.size());
    }

    public void updateAddedArticle(Article article) {
        Item item = new Item();
        item.type = TYPE_ARTICLE;
        item.article = article;

        // keep the banner at the top when there is one
        if (mData.size() > 0 && getSubItemViewType(0) == TYPE_BANNER) {
            mData.add(1, item);
            notifyItemInserted(1);
        } else {
            mData.add(0, item);
            notifyItemInserted(0);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Any view type other than TYPE_BANNER gets the article layout.
        if (viewType != TYPE_BANNER) {
            View itemView = layoutInflater.inflate(R.layout.item_artile_list_normal, parent, false);
            viewHolder = new ArticleHolder(itemView);
        } else {
            View itemView = layoutInflater.inflate(R.layout.item_article_list_hot, parent, false);
            viewHolder = new BannerViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, Item data, int position) {
        if (data.type != TYPE_BANNER) {
            ((ArticleHolder) holder).bindData(mData.get(position).article);
        } else {
            ((BannerViewHolder) holder).bindData(data.banners);
        }
    }

    @Override
    protected int getSubItemViewType(int position) {
        // Returns the stored row type, TYPE_BANNER or TYPE_ARTICLE, which updateAddedArticle also
        // uses to find the banner.
        return mData.get(position).type;
    }

    public void setOnArticleClickedListener(OnArticleClickedListener listener) {
        this.mOnArticleClickedListener = listener;
    }

    private class BannerViewHolder extends RecyclerView.ViewHolder {

        private BannerLayout bannerLayout;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerLayout = itemView.findViewById(R.id.item_article_list_hot_banner);
            // The banner's height is half the screen width, for example 540 px on a 1080 px wide
            // screen.
            bannerLayout.getLayoutParams().height = Math.round(AppUtils.getScreenWidth(mContext) * 0.5f);
        }

        public void bindData(final List<HotArticle> banners) {
            if (isRefresh) {
                isRefresh = false;

                // Covers and titles are collected in the same order as banners, so the page index
                // passed to onItemClick maps straight back to banners.get(position).
                List<String> secondUrl = new ArrayList<>();
                for (int i = 0; i < banners.size(); i++) {
                    secondUrl.add(banners.get(i).getCover());
                }
                List<String> banner_titles = new ArrayList<>();
                for (int i = 0; i < banners.size(); i++) {
                    banner_titles.add(banners.get(i).getTitle());
                }

                bannerLayout.setViewUrls(secondUrl, banner_titles);
                bannerLayout.setAutoPlay(true);

                bannerLayout.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        if (mOnArticleClickedListener == null) {
                            return;
                        }
                        // The listener field is read at click time, so a listener set after
                        // binding still gets the click.
                        mOnArticleClickedListener.onHotArticleClicked(banners.get(position));
                    }
                });
            }
        }
    }

    private class ArticleHolder extends RecyclerView.ViewHolder {

        View clickView;
        TextView titleView;
        TextView anchorView;
        TextView datetimeView;
        NetworkImageView coverView;

        public ArticleHolder(@NonNull View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.item_article_list_normal_click);
            titleView = itemView.findViewById(R.id.item_article_list_normal_title);
            anchorView = itemView.findViewById(R.id.item_article_list_normal_anchor);
            datetimeView = itemView.findViewById(R.id.item_article_list_normal_date);
            coverView = itemView.findViewById(R.id.item_article_list__normal_img);
        }

        public void bindData(final Article item) {
            titleView.setText(item.getTitle());
            anchorView.setText(item.getAnchor_name());
            // The stored datetime is shown in the fuzzy form that DatetimeUtils produces.
            datetimeView.setText(DatetimeUtils.getFuzzyTime(item.getDatetime()));
            coverView.setImageUrl(item.getCover());

            // A new listener is set on every bind, so a recycled holder reports the article it
            // currently shows; with no listener set, the click is ignored.
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnArticleClickedListener == null) {
                        return;
                    }
                    mOnArticleClickedListener.onArticleClicked(item);
                }
            });
        }
    }
}
