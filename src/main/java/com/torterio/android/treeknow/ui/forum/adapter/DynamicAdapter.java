/*
 * Feeds a RecyclerView with forum posts. Each Dynamic is wrapped in a DynamicItem that holds local
 * row state (whether the text is expanded, whether it is praised). DynamicHolder binds one item to
 * a row: it folds long text at six lines and lays out up to nine images in up to three rows.
 * refreshData replaces the list and appendData adds to its end; the update methods change counts
 * or insert at the top, then notify the adapter so the affected rows are bound again. Every tap is
 * passed to the single OnDynamicClickedListener, and taps do nothing while none is set.
 */
package com.torterio.android.treeknow.ui.forum.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.views.NetworkImageView;
import com.torterio.android.treeknow.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends AbstractCommonAdapter<DynamicAdapter.DynamicItem> {
    /**
     * Text measured at more than this many lines is folded and gets a more/retract toggle; text of
     * six lines or fewer is shown whole.
     */
    private final int MAX_LINES = 6;
    private boolean isRefresh = false;//是否是刷新

    private int mScreenWidth;
    /**
     * Width of the content area: the screen width less the left margin on both sides. It sizes a
     * single image, is split for the smaller images, and is the width used to measure text.
     */
    private int mBigImgWidth;
    private int mMiddleWidth;
    private int mSmallWidth;

    public DynamicAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);

        this.mScreenWidth = AppUtils.getScreenWidth(context);
        this.mBigImgWidth = this.mScreenWidth - context.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin) * 2;
        // Two images share mBigImgWidth with one 3-unit gap; three share it with two gaps. For
        // example, with mBigImgWidth 984 px and a 9 px gap, middle = (984 - 9) / 2 = 487 after
        // truncation and small = (984 - 18) / 3 = 322.
        this.mMiddleWidth = (int) ((mBigImgWidth - DensityUtils.dip2px(context, 3)) / 2f);
        this.mSmallWidth = (int) ((mBigImgWidth - DensityUtils.dip2px(context, 3) * 2) / 3f);
    }

    /**
     * Replaces all rows with the given posts, each starting folded and not praised; null or empty
     * input leaves an empty list. An existing list is cleared rather than replaced, and a full
     * notifyDataSetChanged is used because any row may now differ.
     */
    public void refreshData(List<Dynamic> dynamics) {
        this.isRefresh = true;
        if (this.mData == null) {
            this.mData = new ArrayList<>();
        } else {
            this.mData.clear();
        }

        if (dynamics != null && dynamics.size() > 0) {
            for (Dynamic dynamic : dynamics) {
                DynamicItem dynamicItem = new DynamicItem(false, dynamic);
                this.mData.add(dynamicItem);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Adds posts after the current rows. Null or empty input is ignored and sends no notification.
     */
    public void appendData(List<Dynamic> dynamics) {
        if (dynamics == null || dynamics.size() == 0) return;

        int lastSize = this.mData.size();
        for (Dynamic dynamic : dynamics) {
            DynamicItem dynamicItem = new DynamicItem(false, dynamic);
            this.mData.add(dynamicItem);
        }
        // lastSize is read before adding, so with 10 rows and 5 new posts the inserted range is
        // positions 10 to 14.
        notifyItemRangeInserted(lastSize, dynamics.size());
    }


    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The inflated view is not attached here, because RecyclerView adds it to the parent
        // itself.
        View v = inflater.inflate(R.layout.item_dynamic_list, parent, false);
        DynamicHolder dynamicHolder = new DynamicHolder(v);
        return dynamicHolder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, DynamicAdapter.DynamicItem item, int position) {
        ((DynamicHolder)holder).bindData(item, position);
    }


    /**
     * Row state is kept on the item, not on the holder, so the expanded and praised flags survive
     * when a row view is recycled for another post.
     */
    class DynamicItem {
        boolean isSpreaded = false;
        boolean isPraised = false;
        Dynamic dynamic;

        public DynamicItem(boolean isSpreaded, Dynamic dynamic) {
            this.isSpreaded = isSpreaded;
            this.dynamic = dynamic;
        }

    }

    /**
     * Sets the praise count of the row and marks it praised, so the rebind draws the praise icon
     * selected; position must be a valid index into mData.
     */
    public void updatePraiseAmountByPosition(int position, int amount) {
        DynamicItem dynamicItem = mData.get(position);
        dynamicItem.dynamic.setPraise_amount(amount);
        dynamicItem.isPraised = true;
        notifyItemChanged(position);

    }

    /**
     * Replaces the reply count only; unlike the praise update, it sets no flag.
     */
    public void updateReplyAmountByPosition(int position, int amount) {
        DynamicItem dynamicItem = mData.get(position);
        dynamicItem.dynamic.setReply_amount(amount);
        notifyItemChanged(position);
    }

    /**
     * Scans in order and updates only the first item whose getId() equals dynamicId, adding one
     * reply locally; nothing happens when none match.
     */
    public void updateDynamicRepliesById(int dynamicId) {
        int pos = 0;
        for (DynamicItem dynamicItem : mData) {
            if (dynamicItem.dynamic.getId() == dynamicId) {
                dynamicItem.dynamic.setReply_amount(dynamicItem.dynamic.getReply_amount() + 1);
                // The post-increment passes the matched index to notifyItemChanged; the break
                // follows, so the incremented value is never used.
                notifyItemChanged(pos++);
                break;
            }
            pos++;
        }
    }

    /**
     * Puts the new post at the top, folded and not praised.
     */
    public void updateAddedDynamic(Dynamic dynamic) {
        DynamicItem dynamicItem = new DynamicItem(false, dynamic);
        mData.add(0, dynamicItem);
        notifyItemInserted(0);
        // The rows below are bound again, so their listeners take their new positions.
        notifyItemRangeChanged(1, mData.size() - 1);
    }

    /**
     * Adds one praise to the first post whose id matches and rebinds that row; it leaves isPraised
     * unchanged, and nothing happens when no id matches.
     */
    public void updateDynamicPraiseById(int dynamicId) {
        int pos = 0;
        for (DynamicItem dynamicItem : mData) {
            if (dynamicItem.dynamic.getId() == dynamicId) {
                dynamicItem.dynamic.setPraise_amount(dynamicItem.dynamic.getPraise_amount() + 1);
                notifyItemChanged(pos);
                break;
            }
            pos++;
        }
    }

    /**
     * Looks its views up once; bindData rewrites every view and listener on each call because the
     * holder may last have shown another post.
     */
    private class DynamicHolder extends RecyclerView.ViewHolder {
        View clickView;
        RoundedImageView headView;
        TextView nameView;
        TextView datetimeView;
        TextView contentView;
        TextView moreView;

        /**
         * The three image rows. setDynamicImages casts the first three children of each row to
         * NetworkImageView, so the layout must provide them.
         */
        LinearLayout[] lineViews = new LinearLayout[3];//动态图片

        View shareView;
        View replyView;
        View praiseView;

        TextView shareNumView;//分享数
        TextView replyNumView;//回复数
        View praiseIconView;
        TextView praiseNumView;


        public DynamicHolder(@NonNull View itemView) {
            super(itemView);

            this.clickView = itemView.findViewById(R.id.item_dynamic_list_click);
            this.headView = (RoundedImageView) itemView.findViewById(R.id.item_dynamic_list_head);
            this.nameView = (TextView) itemView.findViewById(R.id.item_dynamic_list_name);
            this.datetimeView = (TextView) itemView.findViewById(R.id.item_dynamic_list_datetime);
            this.contentView = (TextView) itemView.findViewById(R.id.item_dynamic_list_content);
            this.moreView = (TextView) itemView.findViewById(R.id.item_dynamic_list_more);

            this.lineViews[0] = (LinearLayout) itemView.findViewById(R.id.item_dynamic_list_img_line1);
            this.lineViews[1] = (LinearLayout) itemView.findViewById(R.id.item_dynamic_list_img_line2);
            this.lineViews[2] = (LinearLayout) itemView.findViewById(R.id.item_dynamic_list_img_line3);

            this.shareView = itemView.findViewById(R.id.item_dynamic_list_share_click);
            this.replyView = itemView.findViewById(R.id.item_dynamic_list_rely_click);
            this.praiseView = itemView.findViewById(R.id.item_dynamic_list_praise_click);

            this.shareNumView = (TextView) itemView.findViewById(R.id.item_dynamic_list_share_num);
            this.replyNumView = (TextView) itemView.findViewById(R.id.item_dynamic_list_rely_num);
            this.praiseIconView = itemView.findViewById(R.id.item_dynamic_list_praise_icon);
            this.praiseNumView = (TextView) itemView.findViewById(R.id.item_dynamic_list_praise_num);
        }

        /**
         * Every listener made here captures the position at bind time, which is why rows that move
         * must be notified so they bind again.
         */
        public void bindData(final DynamicItem item, final int position) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDynamicClickedListener == null) return;

                    mOnDynamicClickedListener.onDynamicClicked(item.dynamic, position);
                }
            });

            this.headView.setImageUrl(item.dynamic.getHead());
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDynamicClickedListener == null) return;

                    Dynamic dynamic = item.dynamic;
                    // Hands over the poster's uid, head image URL and name along with the tapped
                    // view.
                    mOnDynamicClickedListener.onUserHeadClicked(v, dynamic.getUid(), dynamic.getHead(), dynamic.getName());
                }
            });
            this.nameView.setText(item.dynamic.getName());
            this.datetimeView.setText(DatetimeUtils.getFuzzyTime(item.dynamic.getDatetime()));


            this.contentView.setText(item.dynamic.getContent());
            // The line count is measured apart from the TextView, so it does not depend on any
            // max-lines limit still set on the view from an earlier bind.
            int lineCount = measureTextViewLines(this.contentView, item.dynamic.getContent());
            if (lineCount <= MAX_LINES) {
                // The limit is reset on every bind because a recycled TextView may still carry the
                // six-line limit of a folded post.
                this.contentView.setMaxLines(Integer.MAX_VALUE);
                this.moreView.setVisibility(View.GONE);
            } else {
                this.moreView.setVisibility(View.VISIBLE);
                // For long text, the expanded state shows the retract label with no line limit;
                // the folded state shows the more label and cuts the text to MAX_LINES.
                if (item.isSpreaded) {
                    this.moreView.setText(R.string.retract_label);
                    this.contentView.setMaxLines(Integer.MAX_VALUE);
                } else {
                    this.moreView.setText(R.string.more_label);
                    this.contentView.setMaxLines(MAX_LINES);
                }
            }

            // The toggle flips the item's flag and rebinds the row, which runs this branch again
            // with the new state.
            this.moreView.setOnClickListener(new OnMoreClickedListener(position, item));

            setDynamicImages(item.dynamic.getImgs());

            // The counts are turned into strings first, because TextView.setText with an int would
            // look it up as a resource id.
            this.shareNumView.setText("" + item.dynamic.getShare_amount());
            this.replyNumView.setText("" + item.dynamic.getReply_amount());
            this.praiseIconView.setSelected(item.isPraised);
            this.praiseNumView.setText("" + item.dynamic.getPraise_amount());

            shareView.setOnClickListener(new OnShareClickedListener(item.dynamic, position));
            replyView.setOnClickListener(new OnReplyClickedListener(item.dynamic, position));
            praiseView.setOnClickListener(new OnPraiseClickedListener(item.dynamic, position));
        }

        /**
         * imgs is a semicolon-separated list of image URLs; null or empty hides all three rows.
         * The count picks the layout: one image wide, two as two squares, and three or more as
         * small squares, three per row in up to three rows.
         */
        private void setDynamicImages(String imgs) {
            if (TextUtils.isEmpty(imgs)) {
                lineViews[0].setVisibility(View.GONE);
                lineViews[1].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);
                return;
            }

            // String.split drops trailing empty strings, so "a;b;" gives two URLs.
            String[] imgArr = imgs.split(";");
            if (imgArr.length <= 3) {
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);

                // A single image spans the content width at mMiddleWidth height, about two to one;
                // that is 984 by 487 in the example above.
                if (imgArr.length == 1) {
                    lineViews[0].getChildAt(0).getLayoutParams().width = mBigImgWidth;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mMiddleWidth;
                } else if (imgArr.length == 2) {
                    lineViews[0].getChildAt(0).getLayoutParams().width = mMiddleWidth;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mMiddleWidth;
                    lineViews[0].getChildAt(1).getLayoutParams().width = mMiddleWidth;
                    lineViews[0].getChildAt(1).getLayoutParams().height = mMiddleWidth;
                } else {
                    lineViews[0].getChildAt(0).getLayoutParams().width = mSmallWidth;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mSmallWidth;
                    lineViews[0].getChildAt(1).getLayoutParams().width = mSmallWidth;
                    lineViews[0].getChildAt(1).getLayoutParams().height = mSmallWidth;
                    lineViews[0].getChildAt(2).getLayoutParams().width = mSmallWidth;
                    lineViews[0].getChildAt(2).getLayoutParams().height = mSmallWidth;
                }

                // Unused slots of the first row are hidden. Each shown image gets its own index
                // and the whole URL array for its click listener.
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imgView = (NetworkImageView) lineViews[0].getChildAt(i);
                    if (i < imgArr.length) {
                        imgView.setVisibility(View.VISIBLE);
                        imgView.setImageUrl(imgArr[i]);
                        imgView.setOnClickListener(new OnImageClickedListener(i, imgArr));
                    } else {
                        imgView.setVisibility(View.GONE);
                    }
                }
            } else if (imgArr.length <= 6) {
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.VISIBLE);
                lineViews[2].setVisibility(View.GONE);

                for (int i = 0; i < 3; i++) {
                    NetworkImageView imgView = (NetworkImageView) lineViews[0].getChildAt(i);
                    imgView.setVisibility(View.VISIBLE);
                    // Sizes are set again here because the same views may have been sized for one
                    // or two images by an earlier bind.
                    imgView.getLayoutParams().width = mSmallWidth;
                    imgView.getLayoutParams().height = mSmallWidth;
                    imgView.setImageUrl(imgArr[i]);
                    imgView.setOnClickListener(new OnImageClickedListener(i, imgArr));
                }

                int space = imgArr.length - 3;
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imgView = (NetworkImageView) lineViews[1].getChildAt(i);
                    if (i < space) {
                        imgView.setVisibility(View.VISIBLE);
                        imgView.getLayoutParams().width = mSmallWidth;
                        imgView.getLayoutParams().height = mSmallWidth;
                        imgView.setImageUrl(imgArr[i + 3]);
                        imgView.setOnClickListener(new OnImageClickedListener(i + 3, imgArr));
                    } else {
                        imgView.setVisibility(View.GONE);
                    }
                }
            } else if (imgArr.length <= 9) {
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.VISIBLE);
                lineViews[2].setVisibility(View.VISIBLE);

                for (int i = 0; i < 3; i++) {
                    NetworkImageView imgView = (NetworkImageView) lineViews[0].getChildAt(i);
                    imgView.setVisibility(View.VISIBLE);
                    imgView.getLayoutParams().width = mSmallWidth;
                    imgView.getLayoutParams().height = mSmallWidth;
                    imgView.setImageUrl(imgArr[i]);
                    imgView.setOnClickListener(new OnImageClickedListener(i, imgArr));
                }

                for (int i = 0; i < 3; i++) {
                    NetworkImageView imgView = (NetworkImageView) lineViews[1].getChildAt(i);
                    imgView.setVisibility(View.VISIBLE);
                    imgView.getLayoutParams().width = mSmallWidth;
                    imgView.getLayoutParams().height = mSmallWidth;
                    imgView.setImageUrl(imgArr[3 + i]);
                    imgView.setOnClickListener(new OnImageClickedListener(3 + i, imgArr));
                }

                int space = imgArr.length - 6;
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imgView = (NetworkImageView) lineViews[2].getChildAt(i);
                    if (i < space) {
                        imgView.setVisibility(View.VISIBLE);
                        imgView.getLayoutParams().width = mSmallWidth;
                        imgView.getLayoutParams().height = mSmallWidth;
                        imgView.setImageUrl(imgArr[6 + i]);
                        imgView.setOnClickListener(new OnImageClickedListener(6 + i, imgArr));
                    } else {
                        imgView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 统计TextView中文本的行数
     *
     * @param tv    TextView实例
     * @param value 将要显示到TextView中的文本
     */
    private int measureTextViewLines(TextView tv, CharSequence value) {
        // Wraps the text with the TextView's own paint at mBigImgWidth, treating the text as
        // spanning the same width as the image area. The count then follows the breaks
        // StaticLayout makes at that width.
        int width = mBigImgWidth;
        StaticLayout layout = new StaticLayout(value, tv.getPaint(), width, Layout.Alignment.ALIGN_NORMAL, 0.0F, 0.0F, false);
        return layout.getLineCount();
    }

    /**
     * Holds the item itself, so the toggle changes that item's state; position is used only to
     * rebind the row.
     */
    private class OnMoreClickedListener implements View.OnClickListener {
        int position;
        DynamicItem item;

        public OnMoreClickedListener(int position, DynamicItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            item.isSpreaded = !item.isSpreaded;
            notifyItemChanged(position);
        }

    }

    /**
     * The share, reply and praise listeners pass the post and its bind-time position to the
     * registered listener, and do nothing when none is set.
     */
    private class OnShareClickedListener implements View.OnClickListener {
        Dynamic dynamic;
        int position;

        public OnShareClickedListener(Dynamic dynamic, int position) {
            this.dynamic = dynamic;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnDynamicClickedListener == null) return;

            mOnDynamicClickedListener.onShareClicked(this.dynamic, this.position);
        }

    }

    private class OnReplyClickedListener implements View.OnClickListener {
        Dynamic dynamic;
        int position;

        public OnReplyClickedListener(Dynamic dynamic, int position) {
            this.dynamic = dynamic;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnDynamicClickedListener == null) return;

            mOnDynamicClickedListener.onReplyClicked(this.dynamic, this.position);
        }

    }

    private class OnPraiseClickedListener implements View.OnClickListener {
        Dynamic dynamic;
        int position;

        public OnPraiseClickedListener(Dynamic dynamic, int position) {
            this.dynamic = dynamic;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnDynamicClickedListener == null) return;

            mOnDynamicClickedListener.onPraiseClicked(this.dynamic, this.position);
        }

    }

    /**
     * In onImageClicked, pos is the image's index within imgUrls, not a row position; the other
     * callbacks receive the row position.
     */
    public interface OnDynamicClickedListener {
        void onDynamicClicked(Dynamic dynamic, int pos);

        void onPraiseClicked(Dynamic dynamic, int pos);

        void onReplyClicked(Dynamic dynamic, int pos);

        void onShareClicked(Dynamic dynamic, int pos);

        void onUserHeadClicked(View view, int uid, String uri, String title);

        void onImageClicked(int pos, String[] imgUrls);
    }

    /**
     * Only one listener is held; setting another replaces it, and null turns all taps into no-ops.
     */
    private OnDynamicClickedListener mOnDynamicClickedListener;

    public void setOnDynamicClickedListener(OnDynamicClickedListener onDynamicClickedListener) {
        mOnDynamicClickedListener = onDynamicClickedListener;
    }

    /**
     * Carries the tapped image's index and the post's whole URL array, so the receiver can show
     * that image among all of the post's images.
     */
    private class OnImageClickedListener implements View.OnClickListener {
        private String[] imgUrls;
        private int pos;

        public OnImageClickedListener(int pos, String[] imgUrls) {
            this.imgUrls = imgUrls;
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            if (mOnDynamicClickedListener == null) return;

            mOnDynamicClickedListener.onImageClicked(pos, imgUrls);
        }
    }
}
