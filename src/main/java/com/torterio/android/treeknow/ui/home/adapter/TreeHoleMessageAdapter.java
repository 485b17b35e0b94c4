/*
 * Binds a RecyclerView list of tree-hole messages, each drawn as an audio, image or video row
 * chosen by its category, and tracks the one audio clip that is playing. Play state lives in
 * mStates, which holds one PlayStatus per attachment for each message position; the constructor,
 * refreshData and appendData keep it in step with mData. A tap on an audio tag goes through
 * PlayListener, which updates mStates and the playing position and then asks for a rebind.
 * AudioAdapter.getView then animates, stops or resets the clip from that state. The shared
 * AudioPlayerManager reports completion or failure back through onPlayCompleted, and image and
 * video taps are passed to an optional OnMessageClickedListener.
 */
package com.torterio.android.treeknow.ui.home.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.home.model.TreeHoleInfo;
import com.torterio.android.treeknow.ui.home.model.TreeHoleMessage;
import com.torterio.android.treeknow.ui.media.utils.AudioPlayerManager;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.views.NetworkImageView;
import com.torterio.android.treeknow.views.flow.FlowLayout;
import com.torterio.android.treeknow.views.flow.TagAdapter;
import com.torterio.android.treeknow.views.flow.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements PlayCallback so the shared player can report the end of a clip back into the list's
 * play state.
 */
public class TreeHoleMessageAdapter extends AbstractCommonAdapter<TreeHoleMessage> implements AudioPlayerManager.PlayCallback {
    // 播放按钮点击监听
    private class PlayListener implements View.OnClickListener {
        /**
         * position is the message row and index is the attachment within it, both fixed when the
         * row is bound; together they address one entry of mStates.
         */
        private TreeHoleInfo info;
        private int position;
        private int index;

        public PlayListener(TreeHoleInfo info, int pos, int idx) {
            this.info = info;
            this.position = pos;
            this.index = idx;
        }

        @Override
        public void onClick(View v) {
            // Only Idle starts playback. Playing and Stop both lead to Stop, so a second tap on a
            // playing clip stops it.
            List<PlayStatus> statusList = mStates.get(position);
            if (statusList.get(index) == PlayStatus.Idle) {
                // One clip plays at a time. The old clip's audio is stopped, its entry goes
                // straight back to Idle, and its row is rebound so its animation stops; if the old
                // clip is in this same row, that row is simply rebound twice.
                if (mPlayingPosition != -1) {
                    mPlayerManager.stopAudio();
                    mStates.get(mPlayingPosition).set(mPlayingIndex, PlayStatus.Idle);
                    notifyItemChanged(mPlayingPosition);
                }
                statusList.set(index, PlayStatus.Playing);
                // Playback starts here, before the rebind; the Playing case in getView only starts
                // the animation.
                mPlayerManager.playAudio(info.getUrl());
                mPlayingPosition = position;
                mPlayingIndex = index;
            } else {
                // Audio is not stopped here. The rebind below reaches getView with Stop, which
                // calls stopAudio and returns the entry to Idle.
                statusList.set(index, PlayStatus.Stop);
                // -1 means nothing is playing, which onPlayCompleted checks before touching
                // mStates.
                mPlayingPosition = -1;
                mPlayingIndex = -1;
            }
            notifyItemChanged(position);
        }
    }

    // 消息种类：音频
    private class AudioAdapter extends TagAdapter<TreeHoleInfo> {
        /**
         * Builds one player tag for each audio attachment of a single message; position is that
         * message's row and is used to read and write its list in mStates.
         */
        private List<TreeHoleInfo> data;
        private LayoutInflater inflater;
        private int position;  // 消息列表中的索引

        public AudioAdapter(List<TreeHoleInfo> data, int position) {
            super(data);
            this.data = data;
            inflater = LayoutInflater.from(mContext);
            this.position = position;
        }

        @Override
        public View getView(FlowLayout parent, int index, TreeHoleInfo info) {
            // A fresh tag view is inflated for every index on each bind.
            View view = inflater.inflate(R.layout.item_audio_player, parent, false);
            View click = view.findViewById(R.id.item_audio_player_click);
            ImageView indictor = (ImageView) view.findViewById(R.id.item_audio_player_indictor);
            TextView time = (TextView) view.findViewById(R.id.item_audio_player_time);

            // Example: a duration of 2600 ms gives 2.6, which rounds to 3 and is shown as "3s";
            // anything under 500 ms rounds to 0.
            int sec = Math.round(info.getDuration() / 1000f);  // 毫秒转换为秒
            time.setText(sec + "s");  // 显示音频时长
            // The right padding grows by one dp for each second past the first, so a 3 s clip gets
            // 2 dp and a longer clip gets a wider tag.
            time.setPadding(0, 0, DensityUtils.dip2px(mContext, sec - 1), 0);  // 根据音频时长调整音频时长文本控件的大小
            // The cast requires the indicator image in item_audio_player to carry an
            // AnimationDrawable.
            AnimationDrawable drawable = (AnimationDrawable) indictor.getDrawable();
            // PlayListener starts a clip itself. The clip is stopped here, on rebind, and a Playing
            // clip only animates, so a rebind never restarts it.
            switch (mStates.get(position).get(index)) {
                case Playing:
                    drawable.start();
                    break;
                case Stop:
                    drawable.stop();
                    mPlayerManager.stopAudio();
                    mStates.get(position).set(index, PlayStatus.Idle);
                    break;
                case Idle:
                    drawable.stop();
                    break;
            }
            // The delete control from item_audio_player is always hidden in this list.
            view.findViewById(R.id.item_audio_player_delete).setVisibility(View.GONE);
            // A new listener is created on every bind, so it captures the row and index current at
            // that bind.
            click.setOnClickListener(new PlayListener(info, position, index));
            return view;
        }
    }

    // 消息种类：图片
    private class ImageHolder extends RecyclerView.ViewHolder {
        /**
         * The bind code reads cells by child index, so each of the three rows in the layout must
         * hold three NetworkImageView children.
         */
        TextView datetimeView;
        TextView titleView;
        TextView descView;
        LinearLayout[] lineViews;

        public ImageHolder(@NonNull View view) {
            super(view);
            datetimeView = (TextView) view.findViewById(R.id.item_tree_hole_image_message_datetime);
            titleView = (TextView) view.findViewById(R.id.item_tree_hole_image_message_msg);
            descView = (TextView) view.findViewById(R.id.item_tree_hole_image_message_desc);
            lineViews = new LinearLayout[3];
            lineViews[0] = (LinearLayout) view.findViewById(R.id.item_tree_hole_image_message_line0);
            lineViews[1] = (LinearLayout) view.findViewById(R.id.item_tree_hole_image_message_line1);
            lineViews[2] = (LinearLayout) view.findViewById(R.id.item_tree_hole_image_message_line2);
        }

        /**
         * Lays out up to nine images in rows of three, with each cell mItemSize square. Example:
         * five images show rows 0 and 1; row 0 takes indices 0 to 2, off = 5 - 3 = 2, so row 1
         * shows indices 3 and 4 and hides its third cell. A list longer than nine matches no
         * branch, so the rows are not touched.
         */
        void bindData(TreeHoleMessage message, int pos) {
            datetimeView.setText(DatetimeUtils.getFuzzyTime(message.getCreate_time()));
            // The title fills the receive_file_title format with the sender name and the localized
            // word for an image file.
            String msgTitle = mContext.getString(R.string.receive_file_title);
            titleView.setText(String.format(msgTitle, message.getUname(), mContext.getString(R.string.image_file)));
            descView.setText(message.getDesc());
            // With no images, all three rows are hidden and only the text parts show.
            if (message.getInfo().size() == 0) {
                // 表示暂无图片消息
                lineViews[0].setVisibility(View.GONE);
                lineViews[1].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);
            } else if (message.getInfo().size() <= 3) {
                // 单行显示
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.GONE);
                lineViews[2].setVisibility(View.GONE);
                // Sizes are set only for the cells that will show; the loop below hides the rest.
                if (message.getInfo().size() == 1) {
                    // 只显示一张
                    lineViews[0].getChildAt(0).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mItemSize;
                } else if (message.getInfo().size() == 2) {
                    // 显示两张
                    lineViews[0].getChildAt(0).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mItemSize;
                    lineViews[0].getChildAt(1).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(1).getLayoutParams().height = mItemSize;
                } else {
                    // 显示三张
                    lineViews[0].getChildAt(0).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(0).getLayoutParams().height = mItemSize;
                    lineViews[0].getChildAt(1).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(1).getLayoutParams().height = mItemSize;
                    lineViews[0].getChildAt(2).getLayoutParams().width = mItemSize;
                    lineViews[0].getChildAt(2).getLayoutParams().height = mItemSize;
                }
                // Unused cells are hidden explicitly because a recycled holder may still show
                // images from an earlier message.
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imageView = (NetworkImageView) lineViews[0].getChildAt(i);
                    if (i < message.getInfo().size()) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageUrl(message.getInfo().get(i).getUrl());
                        // Each listener gets the whole info list together with this cell's index
                        // in it, so the viewer can open at the tapped image.
                        imageView.setOnClickListener(new OnImageClickedListener(i, message.getInfo()));
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            } else if (message.getInfo().size() <= 6) {
                // 双行显示
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.VISIBLE);
                lineViews[2].setVisibility(View.GONE);
                // Four to six images always fill the first row completely.
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imageView = (NetworkImageView) lineViews[0].getChildAt(i);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.getLayoutParams().width = mItemSize;
                    imageView.getLayoutParams().height = mItemSize;
                    imageView.setImageUrl(message.getInfo().get(i).getUrl());
                    imageView.setOnClickListener(new OnImageClickedListener(i, message.getInfo()));
                }
                // off counts the images left for the second row, from 1 to 3.
                int off = message.getInfo().size() - 3;
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imageView = (NetworkImageView) lineViews[1].getChildAt(i);
                    if (i < off) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.getLayoutParams().width = mItemSize;
                        imageView.getLayoutParams().height = mItemSize;
                        imageView.setImageUrl(message.getInfo().get(3 + i).getUrl());
                        imageView.setOnClickListener(new OnImageClickedListener(3 + i, message.getInfo()));
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            } else if (message.getInfo().size() <= 9) {
                // 三行显示
                lineViews[0].setVisibility(View.VISIBLE);
                lineViews[1].setVisibility(View.VISIBLE);
                lineViews[2].setVisibility(View.VISIBLE);
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imageView = (NetworkImageView) lineViews[0].getChildAt(i);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.getLayoutParams().width = mItemSize;
                    imageView.getLayoutParams().height = mItemSize;
                    imageView.setImageUrl(message.getInfo().get(i).getUrl());
                    imageView.setOnClickListener(new OnImageClickedListener(i, message.getInfo()));
                }
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imageView = (NetworkImageView) lineViews[1].getChildAt(i);
                    imageView.setVisibility(View.VISIBLE);
                    imageView.getLayoutParams().width = mItemSize;
                    imageView.getLayoutParams().height = mItemSize;
                    imageView.setImageUrl(message.getInfo().get(3 + i).getUrl());
                    imageView.setOnClickListener(new OnImageClickedListener(3 + i, message.getInfo()));
                }
                // Example: eight images give off = 2, so row 2 shows indices 6 and 7 and hides its
                // third cell.
                int off = message.getInfo().size() - 6;
                for (int i = 0; i < 3; i++) {
                    NetworkImageView imageView = (NetworkImageView) lineViews[2].getChildAt(i);
                    if (i < off) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.getLayoutParams().width = mItemSize;
                        imageView.getLayoutParams().height = mItemSize;
                        imageView.setImageUrl(message.getInfo().get(6 + i).getUrl());
                        imageView.setOnClickListener(new OnImageClickedListener(6 + i, message.getInfo()));
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    // 消息种类：音频
    private class AudioHolder extends RecyclerView.ViewHolder {
        TextView datetimeView;
        TextView titleView;
        TextView descView;
        /**
         * Holds one tag per audio clip, supplied by an AudioAdapter.
         */
        TagFlowLayout flowLayout;

        public AudioHolder(@NonNull View view) {
            super(view);
            datetimeView = (TextView) view.findViewById(R.id.item_tree_hole_audio_message_datetime);
            titleView = (TextView) view.findViewById(R.id.item_tree_hole_audio_message_msg);
            descView = (TextView) view.findViewById(R.id.item_tree_hole_audio_message_desc);
            flowLayout = (TagFlowLayout) view.findViewById(R.id.item_tree_hole_audio_message_audio);
        }

        /**
         * A new AudioAdapter is set on every bind, so the tags are rebuilt from message.getInfo()
         * and from the mStates list at pos, which must have one entry per attachment.
         */
        void bindData(TreeHoleMessage message, int pos) {
            datetimeView.setText(DatetimeUtils.getFuzzyTime(message.getCreate_time()));
            String msgTitle = mContext.getString(R.string.receive_file_title);
            titleView.setText(String.format(msgTitle, message.getUname(), mContext.getString(R.string.audio_file)));
            descView.setText(message.getDesc());

            AudioAdapter audioAdapter = new AudioAdapter(message.getInfo(), pos);
            flowLayout.setAdapter(audioAdapter);
        }
    }

    // 播放状态
    private enum PlayStatus {
        /**
         * Transitions: Idle becomes Playing on a tap; Playing becomes Stop on a tap, on completion
         * or on failure; Stop becomes Idle at the next bind of its row, which also stops the
         * audio.
         */
        Playing,  // 当前正处于播放状态
        Stop,     // 当前时刻被停止
        Idle      // 其他时间段
    }

    /**
     * 列表项被点击监听
     */
    public interface OnMessageClickedListener {
        /**
         * index is the tapped image's position in imageUrls, which holds every image URL of that
         * message in order.
         */
        void onViewImage(int index, String[] imageUrls);

        /**
         * Receives the video URL itself, not the cover image URL.
         */
        void onPlayVideo(String videoUrl);
    }

    // 图片被点击监听
    private class OnImageClickedListener implements View.OnClickListener {
        /**
         * position here is the image's index within infos, not an adapter row.
         */
        private int position;
        private List<TreeHoleInfo> infos;

        public OnImageClickedListener(int pos, List<TreeHoleInfo> infos) {
            this.position = pos;
            this.infos = infos;
        }

        @Override
        public void onClick(View v) {
            // Without a listener set, a tap on an image does nothing.
            if (mMessageClickedListener == null) return;
            // The URL array is rebuilt from infos in list order on each tap, so position lines up
            // with it.
            String[] urls = new String[infos.size()];
            for (int i = 0; i < urls.length; i++) {
                urls[i] = infos.get(i).getUrl();
            }
            mMessageClickedListener.onViewImage(position, urls);
        }
    }

    // 消息种类：视频
    private class VideoHolder extends RecyclerView.ViewHolder {
        TextView datetimeView;
        TextView titleView;
        TextView descView;
        View[] videoViews;
        NetworkImageView[] coverViews;
        View[] playViews;

        public VideoHolder(@NonNull View view) {
            super(view);
            datetimeView = (TextView) view.findViewById(R.id.item_tree_hole_video_message_datetime);
            titleView = (TextView) view.findViewById(R.id.item_tree_hole_video_message_msg);
            descView = (TextView) view.findViewById(R.id.item_tree_hole_video_message_desc);

            // The layout has three video cells, each made of a container, a cover image and a play
            // marker.
            videoViews = new View[3];
            coverViews = new NetworkImageView[3];
            playViews = new View[3];
            // IDs are looked up by name, for example "item_tree_hole_video_message_cover1", so the
            // layout must define these names with suffixes 0, 1 and 2.
            Resources resources = mContext.getResources();
            String packageName = mContext.getPackageName();
            for (int i = 0; i < videoViews.length; i++) {
                String name = "item_tree_hole_video_message_video" + i;
                videoViews[i] = view.findViewById(resources.getIdentifier(name, "id", packageName));
                name = "item_tree_hole_video_message_cover" + i;
                coverViews[i] = (NetworkImageView) view.findViewById(resources.getIdentifier(name, "id", packageName));
                name = "item_tree_hole_video_message_play" + i;
                playViews[i] = view.findViewById(resources.getIdentifier(name, "id", packageName));
            }
        }

        /**
         * Shows up to three videos; attachments past the third are not displayed. Cells past the
         * list length are hidden so a recycled holder shows no stale video.
         */
        void bindData(TreeHoleMessage message, int pos) {
            datetimeView.setText(DatetimeUtils.getFuzzyTime(message.getCreate_time()));
            String msgTitle = mContext.getString(R.string.receive_file_title);
            titleView.setText(String.format(msgTitle, message.getUname(), mContext.getString(R.string.video_file)));
            descView.setText(message.getDesc());
            for (int i = 0; i < 3; i++) {
                if (i >= message.getInfo().size()) {
                    videoViews[i].setVisibility(View.GONE);
                } else {
                    TreeHoleInfo info = message.getInfo().get(i);
                    videoViews[i].setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = videoViews[i].getLayoutParams();
                    params.width = mItemSize;
                    params.height = mItemSize;
                    // setLayoutParams applies the new square size to the cell.
                    videoViews[i].setLayoutParams(params);
                    // The cell shows the cover URL, while a tap sends the video URL.
                    coverViews[i].setImageUrl(info.getCover());
                    videoViews[i].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mMessageClickedListener == null) return;
                            // info is the attachment captured for this loop pass, so each cell
                            // plays its own video.
                            mMessageClickedListener.onPlayVideo(info.getUrl());
                        }
                    });
                }
            }
        }
    }

    /**
     * Keyed by adapter position, each list holds one status per attachment of that message. Keys
     * must stay 0 to size-1 and match the rows in mData.
     */
    private SparseArray<List<PlayStatus>> mStates;
    /**
     * Row of the clip currently playing, or -1 when nothing plays.
     */
    private int mPlayingPosition = -1;
    /**
     * Attachment index of the playing clip within that row; it is read only while mPlayingPosition
     * is not -1.
     */
    private int mPlayingIndex = -1;
    private AudioPlayerManager mPlayerManager;
    /**
     * Side length in pixels of each square image or video cell, shared by both holders.
     */
    private int mItemSize;
    /**
     * Optional listener; when it is null, image and video taps are ignored.
     */
    private OnMessageClickedListener mMessageClickedListener;

    /**
     * data must not be null, because its size is read here to build one Idle state list for each
     * message.
     */
    public TreeHoleMessageAdapter(Context context, RecyclerView recyclerView, AudioPlayerManager playerManager, List<TreeHoleMessage> data) {
        super(context, recyclerView, data);
        mStates = new SparseArray<>();
        for (int i = 0; i < data.size(); i++) {
            List<PlayStatus> tempStatus = new ArrayList<>();
            for (int j = 0; j < data.get(i).getInfo().size(); j++) {
                tempStatus.add(PlayStatus.Idle);
            }
            mStates.append(i, tempStatus);
        }
        mPlayerManager = playerManager;
        // Registers this adapter so completion and failure reports from the player reach
        // onPlayCompleted.
        mPlayerManager.setCallback(this);
        int actLeft = mContext.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int actRight = mContext.getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        // Fits three cells and two 5 dp gaps between the activity margins. Example: a 1080 px
        // screen with 48 px margins and 15 px for each gap gives (1080 - 48 - 48 - 30) / 3.0 =
        // 318.
        mItemSize = (int) ((AppUtils.getScreenWidth(mContext) - actLeft - actRight - DensityUtils.dip2px(mContext, 5.0f) * 2) / 3.0f);
    }

    /**
     * 刷新数据列表
     * @param data 树洞消息列表
     */
    public void refreshData(List<TreeHoleMessage> data) {
        // The rebuilt states start Idle, so a clip still playing is stopped with them.
        if (mPlayingPosition != -1) {
            // The rebuilt states all start Idle, so no later bind would stop this clip.
            mPlayerManager.stopAudio();
            mPlayingPosition = -1;
        }
        // Clearing both collections before refilling keeps the state keys aligned with the rows;
        // null or empty data leaves the list empty.
        this.mData.clear();
        this.mStates.clear();
        if (data != null && data.size() > 0) {
            this.mData.addAll(data);
            for (int i = 0; i < data.size(); i++) {
                List<PlayStatus> tempStatus = new ArrayList<>();
                for (int j = 0; j < data.get(i).getInfo().size(); j++) {
                    tempStatus.add(PlayStatus.Idle);
                }
                mStates.append(i, tempStatus);
            }
        }
        // Every row may have changed, so the whole list is rebound.
        notifyDataSetChanged();
    }

    /**
     * 追加数据列表
     * @param data 树洞消息列表
     */
    public void appendData(List<TreeHoleMessage> data) {
        // Null or empty input changes nothing and fires no notification.
        if (data == null || data.size() == 0) return;
        // New messages take positions from oldSize onward, so their state keys must start there
        // too.
        int oldSize = this.mData.size();
        this.mData.addAll(data);
        for (int i = 0; i < data.size(); i++) {
            List<PlayStatus> tempStatus = new ArrayList<>();
            for (int j = 0; j < data.get(i).getInfo().size(); j++) {
                tempStatus.add(PlayStatus.Idle);
            }
            // Example: with 10 rows already present, the first appended message is stored under
            // key 10.
            mStates.append(oldSize + i, tempStatus);
        }
        // Only the new range is announced, so existing rows and any playing clip are left as they
        // are.
        notifyItemRangeInserted(oldSize, data.size());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // holder stays null for any view type other than 1, 2 or 3.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 1: { // 音频
                View view = inflater.inflate(R.layout.item_tree_hole_audio_message, parent, false);
                holder = new AudioHolder(view);
                break;
            }
            case 2: { // 图片
                View view = inflater.inflate(R.layout.item_tree_hole_image_message, parent, false);
                holder = new ImageHolder(view);
                break;
            }
            case 3: { // 视频
                View view = inflater.inflate(R.layout.item_tree_hole_video_message, parent, false);
                holder = new VideoHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, TreeHoleMessage message, int pos) {
        // The category must match the view type that getSubItemViewType gave this row, so each
        // cast lands on the holder built for it.
        switch (message.getCategory()) {
            case 1: {
                ((AudioHolder) holder).bindData(message, pos);
                break;
            }
            case 2: {
                ((ImageHolder) holder).bindData(message, pos);
                break;
            }
            case 3: {
                ((VideoHolder) holder).bindData(message, pos);
                break;
            }
        }
    }

    @Override
    protected int getSubItemViewType(int pos) {
        // Category values 1, 2 and 3 (audio, image, video) are used directly as view types.
        return mData.get(pos).getCategory();
    }

    /**
     * 释放资源
     */
    public void release() {
        // The callback is cleared first, then the player is destroyed.
        mPlayerManager.setCallback(null);
        mPlayerManager.destoryAudio();
    }

    @Override
    public void onPlayCompleted() {
        // Returns when nothing is recorded as playing, for example after the user has already
        // stopped the clip.
        if (mPlayingPosition == -1) return;
        // The clip is marked Stop rather than Idle, so the rebind calls stopAudio and then resets
        // the entry to Idle.
        mStates.get(mPlayingPosition).set(mPlayingIndex, PlayStatus.Stop);
        notifyItemChanged(mPlayingPosition);
        // Cleared only after the row is notified.
        mPlayingPosition = -1;
    }

    @Override
    public void onPlayFailure() {
        // A failed clip is handled exactly like a finished one.
        onPlayCompleted();
    }

    /**
     * 设置列表项被点击监听
     * @param messageClickedListener 列表项被点击监听
     */
    public void setMessageClickedListener(OnMessageClickedListener messageClickedListener) {
        // Passing null turns off image and video tap handling.
        mMessageClickedListener = messageClickedListener;
    }
}
