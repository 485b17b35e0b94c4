/*
 * Feeds a RecyclerView that shows one forum post followed by its replies: row 0 holds the post,
 * built by setHeader, and the later rows hold replies added by refreshData, appendData or
 * addDynamicReply. Each row is a DynamicDetailItem whose type picks which of two view holders is
 * inflated and bound. The post holder lays out up to nine images in three rows of three, sized
 * from widths computed once in the constructor. The reply holder renders up to five nested replies
 * parsed from a JSON snapshot. Taps from both holders go to one OnDynamicClickedListener, the
 * count and snapshot updates redraw only the rows they touch, and because many methods read
 * mData.get(0) as the post, setHeader must run before them.
 */
package com.torterio.android.treeknow.ui.forum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.views.NetworkImageView;
import com.torterio.android.treeknow.views.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class DynamicDetailAdapter extends AbstractCommonAdapter<DynamicDetailAdapter.DynamicDetailItem> {

    /**
     * Row kinds returned by getSubItemViewType and used as RecyclerView view types; TYPE_MAIN is
     * created only by setHeader, which puts it at index 0, and reply rows are added after it.
     */
    private final int TYPE_MAIN = 0;
    private final int TYPE_REPLY = 1;
    private int mScreenWidth;
    /**
     * Width available to the image grid, which is the screen width minus the left activity margin
     * on both sides; a single image uses it as its width.
     */
    private int mBigImgWidth;           // 图片宽度
    private int mMiddleWidth;           // 图片宽度
    private int mSmallWidth;            // 图片宽度

    /**
     * Computes the three image sizes once, since they depend only on the screen and resources, so
     * binding a row never recalculates them.
     */
    public DynamicDetailAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        mScreenWidth = AppUtils.getScreenWidth(context);
        mBigImgWidth = mScreenWidth - context.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin) * 2;
        // Two images share a row with one 3dp gap. With a 1080 px screen, a 30 px margin and
        // dip2px returning 9, big is 1020 and middle is (1020 - 9) / 2 = 505.5, which the int cast
        // cuts to 505.
        mMiddleWidth = (int) ((mBigImgWidth - DensityUtils.dip2px(context, 3f)) / 2f);
        // Three images with two gaps fill the same row: (1020 - 18) / 3 = 334 in the same example,
        // so 3 × 334 + 18 = 1020.
        mSmallWidth = (int) ((mBigImgWidth - DensityUtils.dip2px(context, 3f) * 2) / 3f);
    }

    /**
     * 追加回复数据
     *
     * @param replies
     */
    public void appendData(List<DynamicReply> replies) {
        // 有数据添加
        int start = mData.size();
        // Each reply becomes its own TYPE_REPLY row at the end, after the header and any earlier
        // replies; replies must not be null.
        for (DynamicReply reply : replies) {
            mData.add(new DynamicDetailItem(TYPE_REPLY, reply));
        }

        // start was read before the loop, so the inserted range is exact: with a header and 10
        // replies (size 11), appending 5 notifies positions 11 to 15.
        notifyItemRangeInserted(start, replies.size());
    }

    /**
     * 设置头部数据
     *
     * @param dynamic
     */
    public void setHeader(Dynamic dynamic) {
        DynamicDetailItem mainItem = new DynamicDetailItem(TYPE_MAIN, dynamic);
        // Builds a fresh list instead of clearing the old one, so replies from an earlier post are
        // dropped and the post sits at row 0; later reply methods depend on this.
        mData = new ArrayList<>();
        mData.add(mainItem);
        notifyDataSetChanged();
    }

    /**
     * 刷新回复数据
     *
     * @param replies
     */
    public void refreshData(List<DynamicReply> replies) {
        // Keeps the header and drops the old replies; when only the header exists there is nothing
        // to drop, so the list is left as it is.
        if (mData.size() > 1) {
            DynamicDetailItem mainItem = mData.get(0);
            mData.clear();
            mData.add(mainItem);
        }

        // A null or empty list leaves just the header, which shows the post with no replies.
        if (replies != null && replies.size() > 0) {
            for (DynamicReply reply : replies) {
                mData.add(new DynamicDetailItem(TYPE_REPLY, reply));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    protected int getSubItemViewType(int position) {
        // The view type is stored on each item, so a row's holder kind follows from what was
        // added, not from its position.
        return mData.get(position).type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder temp = null;
        switch (viewType) {
            case TYPE_MAIN:
                View viewMain = inflater.inflate(R.layout.item_dynamic_reply_list_main, parent, false);
                temp = new DynamicMainVideHolder(viewMain);
                break;
            case TYPE_REPLY:
                View viewReply = inflater.inflate(R.layout.item_dynamic_reply_list, parent, false);
                temp = new ReplyViewHolder(viewReply);
                break;
        }
        return temp;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, DynamicDetailItem data, int position) {
        // Each type casts to the holder that onCreateViewHolder built for the same type; the
        // header holder takes the whole item because it needs isPraised, while the reply holder
        // needs only the reply.
        switch (mData.get(position).type) {
            case TYPE_MAIN:
                ((DynamicMainVideHolder) holder).bindData(data, position);
                break;
            case TYPE_REPLY:
                ((ReplyViewHolder) holder).bindData(data.reply, position);
                break;
        }
    }

    /**
     * 更新赞数量
     *
     * @param position
     * @param amount
     */
    public void updatePraiseAmountByPosition(int position, int amount) {
        // Works on row 0: the post's praise count becomes amount and isPraised turns true, so the
        // next bind shows the praise icon as selected.
        DynamicDetailItem mainItem = mData.get(0);
        mainItem.dynamic.setPraise_amount(amount);
        mainItem.isPraised = true;
        notifyItemChanged(0);
    }

    /**
     * 更新动态和帖子
     *
     * @param reply_snapshot
     * @param position
     */
    public void updateDyanmicAndReply(String reply_snapshot, int position) {
        // 回复数量+1
        Dynamic dynamic = mData.get(0).dynamic;
        // Raises the post's reply count by one locally and redraws the header so the counter
        // matches; position must point to a reply row, since the header item has no reply object.
        dynamic.setReply_amount(dynamic.getReply_amount() + 1);
        notifyItemChanged(0);
        // 更新回复内容
        mData.get(position).reply.setReply_snapshot(reply_snapshot);
        // Redraws the reply row so its holder re-parses the new snapshot JSON and shows the nested
        // replies again.
        notifyItemChanged(position);
    }

    /**
     * 更新赞
     */
    public void updateDynamicPraiseCount() {
        // Adds one praise to the count on row 0 without touching isPraised, so the icon's selected
        // state stays whatever it was.
        Dynamic dynamic = mData.get(0).dynamic;
        dynamic.setPraise_amount(dynamic.getPraise_amount() + 1);
        notifyItemChanged(0);
    }

    /**
     * 更新动态回复数据
     *
     * @param reply_snapshot
     * @param replyId
     */
    public void updateDynamicReplies(String reply_snapshot, int replyId) {

        // 回复数量+1
        Dynamic dynamic = mData.get(0).dynamic;
        dynamic.setReply_amount(dynamic.getReply_amount() + 1);
        notifyItemChanged(0);

        // index counts every row including the header, so it equals the adapter position: with
        // replies of id 7 and 9 after the header, replyId 9 is found at index 2. The loop stops at
        // the first match, and if no reply has that id only the header count changes.
        int index = 0;
        for (DynamicDetailItem item : mData) {
            // 主动态条目没有回复对象
            if (item.reply != null && item.reply.getId() == replyId) {
                // 更新回复内容
                item.reply.setReply_snapshot(reply_snapshot);
                notifyItemChanged(index);
                break;
            }
            index++;
        }
    }

    /**
     * 添加回复
     *
     * @param reply
     * @param amount
     */
    public void addDynamicReply(DynamicReply reply, int amount) {
        // Unlike the other update methods, this sets the count to the given amount rather than
        // incrementing it, so the caller supplies the total.
        mData.get(0).dynamic.setReply_amount(amount);
        // Index 1 puts the new reply directly under the post, above the older replies; a full
        // refresh follows because every later row shifts down by one.
        mData.add(1, new DynamicDetailItem(TYPE_REPLY, reply));
        notifyDataSetChanged();
    }

    /**
     * 主动态item
     */
    private class DynamicMainVideHolder extends RecyclerView.ViewHolder {

        RoundedImageView headView;
        TextView nameView;
        TextView datetimeView;
        TextView contentView;
        /**
         * Three image rows, each expected to hold three NetworkImageView children, giving a grid
         * of at most nine; setDynamicImages casts children 0 to 2 of each row.
         */
        LinearLayout lineViews[];
        View shareView;
        View replyView;
        View praiseView;
        TextView shareNumView;
        TextView replyNumView;
        View praiseIconView;
        TextView praiseNumView;

        public DynamicMainVideHolder(@NonNull View itemView) {
            super(itemView);

            headView = (RoundedImageView) itemView.findViewById(R.id.item_dynamic_reply_list_main_head);
            nameView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_main_name);
            datetimeView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_main_datetime);
            contentView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_main_content);
            lineViews = new LinearLayout[3];
            lineViews[0] = (LinearLayout) itemView.findViewById(R.id.item_dynamic_reply_list_main_img_line1);
            lineViews[1] = (LinearLayout) itemView.findViewById(R.id.item_dynamic_reply_list_main_img_line2);
            lineViews[2] = (LinearLayout) itemView.findViewById(R.id.item_dynamic_reply_list_main_img_line3);
            shareView = itemView.findViewById(R.id.item_dynamic_reply_list_main_share_click);
            replyView = itemView.findViewById(R.id.item_dynamic_reply_list_main_rely_click);
            praiseView = itemView.findViewById(R.id.item_dynamic_reply_list_main_praise_click);
            shareNumView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_main_share_num);
            replyNumView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_main_rely_num);
            praiseIconView = itemView.findViewById(R.id.item_dynamic_reply_list_main_praise_icon);
            praiseNumView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_main_praise_num);
        }

        /**
         * Sets every view and listener on each bind because the holder is recycled; the click
         * listeners capture this data and position, so they report the post shown now.
         */
        public void bindData(DynamicDetailItem data, int position){
            // 头像
            headView.setImageUrl(data.dynamic.getHead());
            // The listener field is read when the tap happens, so a listener set after binding
            // still receives it, and taps do nothing while none is set.
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDynamicClickedListener == null) return;
                    Dynamic dynamic = data.dynamic;
                    mOnDynamicClickedListener.onUserHeadClicked(v, dynamic.getUid(), dynamic.getHead(), dynamic.getName());
                }
            });
            // 名字
            nameView.setText(data.dynamic.getName());
            // 时间
            datetimeView.setText(DatetimeUtils.getFuzzyTime(data.dynamic.getDatetime()));
            // 文字内容
            contentView.setText(data.dynamic.getContent());
            // 图片
            setDynamicImages(data.dynamic.getImgs());
            // 转发数
            shareNumView.setText(data.dynamic.getShare_amount() + "");
            // 回复数
            replyNumView.setText(data.dynamic.getReply_amount() + "");
            // 赞图标
            praiseIconView.setSelected(data.isPraised);
            // 赞数
            praiseNumView.setText(data.dynamic.getPraise_amount() + "");
            // 分享监听
            shareView.setOnClickListener(new OnShareClickedListener(data.dynamic, position));
            // 回复监听
            replyView.setOnClickListener(new OnReplyClickedListener(data.dynamic, position));
            // 赞监听
            praiseView.setOnClickListener(new OnPraiseClickedListener(data.dynamic, position));
        }

        /**
         * 设置图片的展示
         *
         * @param imgs
         */
        private void setDynamicImages(String imgs) {
            // An empty or null string hides all three rows, so a recycled holder shows no images
            // left from a previous bind.
            if (TextUtils.isEmpty(imgs)) {
                // 都隐藏
                lineViews[0].setVisibility(View.GONE);
                lineViews[1].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);
            } else {
                // Addresses are separated by semicolons, and split drops trailing empty strings,
                // so "a;b;" gives two images, not three.
                String[] images = imgs.split(";");  // 获取图片地址数组
                // The count picks the layout: up to 3 images fill only the first row, 4 to 6 fill
                // rows one and two, and 7 to 9 use all three rows.
                if (images.length <= 3) {
                    // 1~3张图片
                    lineViews[0].setVisibility(View.VISIBLE);
                    lineViews[1].setVisibility(View.GONE);
                    lineViews[2].setVisibility(View.GONE);
                    // 图片宽高
                    if (images.length == 1) {
                        // 一张
                        lineViews[0].getChildAt(0).getLayoutParams().width = mBigImgWidth;
                        // A single image spans the full grid width at middle height, so it shows
                        // as a strip about twice as wide as it is tall.
                        lineViews[0].getChildAt(0).getLayoutParams().height = mMiddleWidth;
                    } else if (images.length == 2) {
                        // 两张
                        lineViews[0].getChildAt(0).getLayoutParams().width = mMiddleWidth;
                        lineViews[0].getChildAt(0).getLayoutParams().height = mMiddleWidth;
                        lineViews[0].getChildAt(1).getLayoutParams().width = mMiddleWidth;
                        lineViews[0].getChildAt(1).getLayoutParams().height = mMiddleWidth;
                    } else {
                        // 三张
                        lineViews[0].getChildAt(0).getLayoutParams().width = mSmallWidth;
                        lineViews[0].getChildAt(0).getLayoutParams().height = mSmallWidth;
                        lineViews[0].getChildAt(1).getLayoutParams().width = mSmallWidth;
                        lineViews[0].getChildAt(1).getLayoutParams().height = mSmallWidth;
                        lineViews[0].getChildAt(2).getLayoutParams().width = mSmallWidth;
                        lineViews[0].getChildAt(2).getLayoutParams().height = mSmallWidth;
                    }
                    // 加载图片资源
                    for (int i = 0; i < 3; i++) {
                        // Children past the image count are hidden; for 2 images child 2 is GONE,
                        // and its size is left untouched because it isn't shown.
                        NetworkImageView imagview = (NetworkImageView) lineViews[0].getChildAt(i);
                        if (i < images.length) {
                            imagview.setVisibility(View.VISIBLE);
                            imagview.setImageUrl(images[i]);
                            imagview.setOnClickListener(new OnImageClickedListener(i, images));
                        } else {
                            imagview.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // From four images on, each shown image is sized small, so the rows line up as
                    // a three-column grid.
                    if (images.length <= 6) {
                        // 4~6张图片
                        lineViews[0].setVisibility(View.VISIBLE);
                        lineViews[1].setVisibility(View.VISIBLE);
                        lineViews[2].setVisibility(View.GONE);

                        // 第一行三张
                        for (int i = 0; i < 3; i++) {
                            NetworkImageView imagview = (NetworkImageView) lineViews[0].getChildAt(i);
                            imagview.setVisibility(View.VISIBLE);
                            imagview.getLayoutParams().width = mSmallWidth;
                            imagview.getLayoutParams().height = mSmallWidth;
                            imagview.setImageUrl(images[i]);
                            imagview.setOnClickListener(new OnImageClickedListener(i, images));
                        }
                        // Images past the first three go to row two: with 5 images secLineImgNum
                        // is 2, so children 0 and 1 show images[3] and images[4] and child 2 is
                        // hidden.
                        int secLineImgNum = images.length - 3;
                        for (int i = 0; i < 3; i++) {
                            // 第二行
                            NetworkImageView imagview = (NetworkImageView) lineViews[1].getChildAt(i);
                            if (i < secLineImgNum) {
                                imagview.setVisibility(View.VISIBLE);
                                imagview.getLayoutParams().width = mSmallWidth;
                                imagview.getLayoutParams().height = mSmallWidth;
                                imagview.setImageUrl(images[i + 3]);
                                // The listener gets the index into the whole array, i + 3, rather
                                // than the index within the row.
                                imagview.setOnClickListener(new OnImageClickedListener(i + 3, images));
                            } else {
                                imagview.setVisibility(View.GONE);
                            }
                        }
                    } else if (images.length <= 9) {
                        // 7~9张图片
                        lineViews[0].setVisibility(View.VISIBLE);
                        lineViews[1].setVisibility(View.VISIBLE);
                        lineViews[2].setVisibility(View.VISIBLE);

                        // 第一行三张
                        for (int i = 0; i < 3; i++) {
                            NetworkImageView imagview = (NetworkImageView) lineViews[0].getChildAt(i);
                            imagview.setVisibility(View.VISIBLE);
                            imagview.getLayoutParams().width = mSmallWidth;
                            imagview.getLayoutParams().height = mSmallWidth;

                            imagview.setImageUrl(images[i]);
                            imagview.setOnClickListener(new OnImageClickedListener(i, images));
                        }
                        // 第二行三张
                        for (int i = 0; i < 3; i++) {
                            NetworkImageView imagview = (NetworkImageView) lineViews[1].getChildAt(i);
                            imagview.setVisibility(View.VISIBLE);
                            imagview.getLayoutParams().width = mSmallWidth;
                            imagview.getLayoutParams().height = mSmallWidth;

                            imagview.setImageUrl(images[i + 3]);
                            imagview.setOnClickListener(new OnImageClickedListener(i + 3, images));
                        }
                        // 第三行
                        int thrLineImgNum = images.length - 6;
                        // Row three takes the rest: for 7 images thrLineImgNum is 1, so only child
                        // 0 shows images[6] and the other two are hidden.
                        for (int i = 0; i < 3; i++) {
                            NetworkImageView imagview = (NetworkImageView) lineViews[2].getChildAt(i);
                            if (i < thrLineImgNum) {
                                imagview.setVisibility(View.VISIBLE);
                                imagview.getLayoutParams().width = mSmallWidth;
                                imagview.getLayoutParams().height = mSmallWidth;
                                imagview.setImageUrl(images[i + 6]);
                                imagview.setOnClickListener(new OnImageClickedListener(i + 6, images));
                            } else {
                                imagview.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 动态回复item
     */
    private class ReplyViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView headView;
        TextView nameView;
        TextView contentView;
        TextView datetimeView;
        View rreplyContainer;
        /**
         * Five fixed slots for nested replies; bindData fills one slot per snapshot entry and
         * hides the unused ones.
         */
        TextView[] rreplyViews;
        View moreView;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);

            headView = (RoundedImageView) itemView.findViewById(R.id.item_dynamic_reply_list_head);
            nameView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_name);
            contentView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_content);
            datetimeView = (TextView) itemView.findViewById(R.id.item_dynamic_reply_list_datetime);
            rreplyContainer = itemView.findViewById(R.id.item_dynamic_reply_list_rreply_container);
            rreplyViews = new TextView[5];
            for (int i = 1; i <= 5; i++) {
                // The ids item_dynamic_reply_list_rreply_1 to _5 are looked up by name, so slot i
                // - 1 holds view _i; the layout must define all five for the later calls on these
                // views to work.
                int resid = mContext.getResources().getIdentifier("item_dynamic_reply_list_rreply_" + i, "id", mContext.getPackageName());
                rreplyViews[i - 1] = (TextView) itemView.findViewById(resid);
            }
            moreView = itemView.findViewById(R.id.item_dynamic_reply_list_rreply_more);
        }

        /**
         * Rebinds every view, visibility and listener because the holder is reused; the listeners
         * keep this reply and position for the callbacks.
         */
        public void bindData(final DynamicReply reply, final int position) {

            // 头像
            headView.setImageUrl(reply.getFrom_head());
            headView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnDynamicClickedListener == null) return;
                    mOnDynamicClickedListener.onUserHeadClicked(v, reply.getFrom_uid(), reply.getFrom_head(), reply.getForm_name());
                }
            });
            // 名字
            nameView.setText(reply.getForm_name());
            // 内容
            contentView.setText(reply.getContent());
            // 回复监听
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnDynamicClickedListener.onRReplyClicked(reply.getForm_name(), reply.getFrom_head(), reply.getFrom_uid(), reply
                            , position);
                }
            });
            // 时间
            datetimeView.setText(DatetimeUtils.getFuzzyTime(reply.getDatetime()));
            // reply_snapshot
            int snapshotSize = 0;
            // snapshotSize stays 0 on this branch, so an empty or null snapshot also hides the
            // more view below.
            if (TextUtils.isEmpty(reply.getReply_snapshot())) {
                // 隐藏
                rreplyContainer.setVisibility(View.GONE);
            } else {
                // 显示
                rreplyContainer.setVisibility(View.VISIBLE);
                // json解析
                JSONArray jsonArray = JSON.parseArray(reply.getReply_snapshot());
                // The snapshot must be a JSON array of objects carrying from_name, from_head,
                // from_uid, to_uid and content, plus to_name when the target is not the post's
                // author.
                snapshotSize = jsonArray.size();
                // Nested replies addressed to the post's author are shown without a target name,
                // so the author's uid is read once from row 0 for the loop.
                int dynamicUid = mData.get(0).dynamic.getUid();
                for (int i = 0; i < 5; i++) {
                    if (i < jsonArray.size()) {
                        rreplyViews[i].setVisibility(View.VISIBLE);
                        // 获取回复快照
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String from_name = jsonObject.getString("from_name");
                        final String from_head = jsonObject.getString("from_head");
                        // getInteger returns an Integer, so from_uid and to_uid must be present;
                        // the comparison below unboxes to_uid and compares numbers, not object
                        // identity.
                        final int from_uid = jsonObject.getInteger("from_uid");

                        if (jsonObject.getInteger("to_uid") == dynamicUid) {
                            // 没有回复：张三：我没有
                            SpannableString reply_snapshot = new SpannableString(from_name + ":" + jsonObject.getString("content"));
                            // Only the sender's name, from character 0 to its length, is colored;
                            // the rest keeps the view's own text color.
                            reply_snapshot.setSpan(new ForegroundColorSpan(Color.parseColor("#507DAF")), 0, from_name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            rreplyViews[i].setText(reply_snapshot);
                            // 设置回复监听
                            rreplyViews[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mOnDynamicClickedListener.onRReplyClicked(from_name, from_head, from_uid, reply, position);
                                }
                            });
                        } else {
                            // 回复熊二：张三回复熊二：我没有
                            String to_name = jsonObject.getString("to_name");
                            String reply_label = mContext.getString(R.string.notice_reply_label);
                            // 拼接字符串
                            SpannableString reply_snapshot = new SpannableString(from_name + reply_label + to_name + "：" + jsonObject.getString("content"));
                            reply_snapshot.setSpan(new ForegroundColorSpan(Color.parseColor("#507DAF")), 0, from_name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.parseColor("#507DAF"));
                            // Both names get the same color: for a sender of length 3, a label of
                            // length 2 and a receiver of length 2, the spans cover [0, 3) and [5,
                            // 7), leaving the label and the content uncolored.
                            reply_snapshot.setSpan(graySpan, from_name.length() + reply_label.length(), from_name.length() + reply_label.length() + to_name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            rreplyViews[i].setText(reply_snapshot);
                            // 设置回复监听
                            rreplyViews[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mOnDynamicClickedListener.onRReplyClicked(from_name, from_head, from_uid, reply, position);
                                }
                            });
                        }
                    } else {
                        // 不够5条：隐藏条目
                        rreplyViews[i].setVisibility(View.GONE);
                    }
                }
            }

            // 下面是否更多: the snapshot keeps the newest five, so only a full one can leave some out
            if (snapshotSize >= rreplyViews.length) {
                // 应该显示：查看更多
                moreView.setVisibility(View.VISIBLE);
                // Tapping the more view hands the parent reply and its row position to
                // onMoreRepliesClicked.
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnDynamicClickedListener.onMoreRepliesClicked(reply, position);
                    }
                });
            } else {
                // 默认不显示：查看更多
                moreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One listener shared by all holders and click classes; it is null until
     * setOnDynamicClickedListener runs, and the header, share, reply and praise taps check it
     * before dispatching.
     */
    private OnDynamicClickedListener mOnDynamicClickedListener;

    /**
     * 动态点击事件
     */
    public interface OnDynamicClickedListener {
        // 查看更多回复点击
        void onMoreRepliesClicked(DynamicReply reply, int position);

        // 回复的回复点击
        void onRReplyClicked(String name, String head, int uid, DynamicReply reply, int position);

        // 图片点击
        void onImageClicked(int position, String[] imgs);

        // 转发点击
        void onShareClicked(Dynamic dynamic, int position);

        // 赞点击
        void onPraiseClicked(Dynamic dynamic, int position);

        // 回复点击
        void onReplyClicked(Dynamic dynamic, int position);

        // 头像点击的监听
        void onUserHeadClicked(View view, int uid, String head, String name);
    }

    /**
     * 设置动态的点击监听
     *
     * @param onDynamicClickedListener
     */
    public void setOnDynamicClickedListener(OnDynamicClickedListener onDynamicClickedListener) {
        // Replaces any earlier listener; because taps read this field when they happen, rows bound
        // before this call use the new listener too.
        this.mOnDynamicClickedListener = onDynamicClickedListener;
    }

    /**
     * 赞
     */
    private class OnPraiseClickedListener implements View.OnClickListener {
        Dynamic dynamic;
        int position;

        /**
         * Holds the post and row position captured at bind time, so a later tap reports them as
         * they were when the row was last bound.
         */
        public OnPraiseClickedListener(Dynamic dynamic, int position) {
            this.dynamic = dynamic;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (mOnDynamicClickedListener == null) return;

            mOnDynamicClickedListener.onPraiseClicked(dynamic, position);
        }
    }

    /**
     * 分享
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

            mOnDynamicClickedListener.onShareClicked(dynamic, position);
        }
    }

    /**
     * 回复
     */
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

            mOnDynamicClickedListener.onReplyClicked(dynamic, position);
        }
    }

    /**
     * 图片点击监听
     */
    private class OnImageClickedListener implements View.OnClickListener {
        private int position;
        private String[] images;

        /**
         * position is the index in the whole images array, not within a row, so row two's first
         * image passes 3.
         */
        public OnImageClickedListener(int position, String[] images) {
            this.position = position;
            this.images = images;
        }

        @Override
        public void onClick(View v) {
            mOnDynamicClickedListener.onImageClicked(position, images);
        }
    }

    /**
     * 主数据对象
     */
    class DynamicDetailItem {

        /**
         * Each item sets exactly one of dynamic and reply: this constructor leaves dynamic null
         * and the other leaves reply null, and updateDynamicReplies relies on that to skip the
         * header.
         */
        public DynamicDetailItem(int type, DynamicReply reply) {
            this.type = type;
            this.reply = reply;
        }

        public DynamicDetailItem(int type, Dynamic dynamic) {
            this.type = type;
            this.dynamic = dynamic;
        }

        int type;
        /**
         * Used only on the header; it stays false until updatePraiseAmountByPosition sets it, and
         * it drives the praise icon's selected state.
         */
        boolean isPraised;
        Dynamic dynamic;
        DynamicReply reply;
    }
}
