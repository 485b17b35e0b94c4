/*
 * Shows audio files in a RecyclerView as a header row that asks for an upload, followed by one row
 * per file whose clips are drawn as tags in a flow layout. The list-building methods decode each
 * file's JSON clip string into AudioItems that carry their own play state, and mPlayingPosition
 * and mPlayingIndex track which row and clip are playing. A play click starts the shared
 * AudioPlayerManager, and its completion callback marks the clip Stop. The next rebind of a Stop
 * clip stops the player and returns the clip to Idle. Upload, delete and share go out through
 * AudioFileListCallback, and release detaches the adapter from the player.
 */
package com.torterio.android.treeknow.ui.cloud.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.AbstractCommonAdapter;
import com.torterio.android.treeknow.ui.cloud.model.Audio;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.media.utils.AudioPlayerManager;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.DatetimeUtils;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.views.flow.FlowLayout;
import com.torterio.android.treeknow.views.flow.TagAdapter;
import com.torterio.android.treeknow.views.flow.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row 0 of mData holds the header item built in the constructor; refreshData keeps it and headData
 * inserts below it, so file rows start at adapter position 1.
 */
public class AudioFileAdapter extends AbstractCommonAdapter<AudioFileAdapter.AudioFileItem> implements AudioPlayerManager.PlayCallback {

    /**
     * onCreateViewHolder and onBindViewHolderData switch on the literals 0 and 1, so these values
     * must stay equal to those cases.
     */
    private final int TYPE_HEADER = 0;
    private final int TYPE_NORMAL = 1;

    private int mItemSize;
    private AudioPlayerManager mPlayerManager;
    private boolean isEditMode = false;
    /**
     * Only mPlayingPosition is compared with -1 to mean "nothing playing"; mPlayingIndex, the
     * clip's index inside that row's audioItems, is read only while the position is set.
     */
    private int mPlayingPosition = -1;
    private int mPlayingIndex = -1;

    public AudioFileAdapter(Context context, RecyclerView recyclerView, AudioPlayerManager playerManager) {
        super(context, recyclerView);
        mPlayerManager = playerManager;
        // Registering here routes the player's completion and failure events to onPlayCompleted
        // and onPlayFailure.
        mPlayerManager.setCallback(this);

        int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.activityLeftMargin);
        int rightMargin = context.getResources().getDimensionPixelSize(R.dimen.activityRightMargin);
        float dividerWidth = DensityUtils.dip2px(context, 5f) * 2;
        // One third of the width left after both margins and two 5dp gaps; with a 1080 px screen,
        // 48 px margins and density 3, that is (1080 - 48 - 48 - 30) / 3 = 318 px.
        mItemSize = (int) ((AppUtils.getScreenWidth(context) - leftMargin - rightMargin - dividerWidth) / 3f);

        mData = new ArrayList<>();
        AudioFileItem headerItem = new AudioFileItem();
        headerItem.type = TYPE_HEADER;
        mData.add(headerItem);
    }

    /**
     * Replaces every file row while keeping the header object; a null or empty list leaves only
     * the header, which then gets its bottom padding.
     */
    public void refreshData(List<AudioFile> audioFileList) {
        // The rebuilt rows start Idle, so a clip still playing is stopped with them.
        if (mPlayingPosition != -1) {
            mPlayerManager.stopAudio();
            mPlayingPosition = -1;
        }
        // Relies on the header still being at index 0.
        AudioFileItem headerItem = mData.get(0);
        mData.clear();
        mData.add(headerItem);
        if (null != audioFileList && audioFileList.size() > 0) {
            for (AudioFile audioFile : audioFileList) {
                AudioFileItem audioFileItem = new AudioFileItem(TYPE_NORMAL, audioFile, isEditMode);

                // Each decoded Audio is wrapped in a new AudioItem that starts Idle.
                List<Audio> decodeList = JSONArray.parseArray(audioFile.getAudios(), Audio.class);
                List<AudioItem> audioList = new ArrayList<>();
                for (Audio decodeAudio : decodeList) {
                    audioList.add(new AudioItem(decodeAudio));
                }
                audioFileItem.audioItems = audioList;

                mData.add(audioFileItem);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * lastIndex is the size before adding, so with the header and 3 files the new rows are
     * reported at 4 onward; the list must be non-null, and playback is left running.
     */
    public void appendData(List<AudioFile> audioFileList) {
        int lastIndex = mData.size();
        for (AudioFile audioFile : audioFileList) {
            AudioFileItem audioFileItem = new AudioFileItem(TYPE_NORMAL, audioFile, isEditMode);

            List<Audio> decodeList = JSONArray.parseArray(audioFile.getAudios(), Audio.class);
            List<AudioItem> audioList = new ArrayList<>();
            for (Audio decodeAudio : decodeList) {
                audioList.add(new AudioItem(decodeAudio));
            }
            audioFileItem.audioItems = audioList;

            mData.add(audioFileItem);
        }
        notifyItemRangeInserted(lastIndex, audioFileList.size());
    }

    /**
     * The new file goes directly below the header at position 1.
     */
    public void headData(AudioFile audioFile) {
        AudioFileItem audioFileItem = new AudioFileItem(TYPE_NORMAL, audioFile, isEditMode);

        List<Audio> decodeList = JSONArray.parseArray(audioFile.getAudios(), Audio.class);
        List<AudioItem> audioList = new ArrayList<>();
        for (Audio decodeAudio : decodeList) {
            audioList.add(new AudioItem(decodeAudio));
        }
        audioFileItem.audioItems = audioList;

        mData.add(1, audioFileItem);
        // Every row below moved down one, so a clip playing in row 2 is now tracked in row 3;
        // mPlayingIndex is unchanged because the clip order inside that row is unchanged.
        if (mPlayingPosition != -1) {
            mPlayingPosition++;
        }
        notifyDataSetChanged();
    }

    /**
     * position is an adapter position counting the header; an empty string removes that row,
     * otherwise the row's clips are rebuilt from the new JSON and all start Idle.
     */
    public void updateDataWithPosition(String audios, int position) {
        if (TextUtils.isEmpty(audios)) {
            mData.remove(position);
        } else {
            List<Audio> decodeList = JSONArray.parseArray(audios, Audio.class);
            List<AudioItem> audioList = new ArrayList<>();
            for (Audio decodeAudio : decodeList) {
                audioList.add(new AudioItem(decodeAudio));
            }
            mData.get(position).audioItems = audioList;
        }
        notifyDataSetChanged();
    }

    /**
     * The flag is stored for rows built later and copied into every existing item, including the
     * header, which disables upload while editing.
     */
    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).isEditMode = isEditMode;
        }
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Any view type other than 0 or 1 returns a null holder.
        switch (viewType) {
            case 0:
                View headerView = inflater.inflate(R.layout.item_add_file_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;

            case 1:
                View view = inflater.inflate(R.layout.item_audio_file_list, parent, false);
                viewHolder = new AudioViewHolder(view);
                break;
        }

        return viewHolder;
    }

    @Override
    protected void onBindViewHolderData(RecyclerView.ViewHolder holder, AudioFileItem data, int position) {
        // Casts by the item's own type, the same value getSubItemViewType returned, so the holder
        // class and the row kind agree.
        switch (mData.get(position).type) {
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.bindData(data);
                break;

            case 1:
                AudioViewHolder viewHolder = (AudioViewHolder) holder;
                viewHolder.bindData(data, position);
                break;
        }
    }

    @Override
    protected int getSubItemViewType(int position) {
        return mData.get(position).type;
    }

    /**
     * One list row; the header uses only type, leaving file and audioItems null, while file rows
     * carry the file and its decoded clips.
     */
    class AudioFileItem {
        int type;
        AudioFile file;
        List<AudioItem> audioItems;
        boolean isEditMode;

        public AudioFileItem() {

        }

        public AudioFileItem(int type, AudioFile file, boolean isEditMode) {
            this.type = type;
            this.file = file;
            this.isEditMode = isEditMode;
        }
    }

    /**
     * A clip moves from Idle to Playing on click, to Stop on a second click or when playback ends,
     * and back to Idle when its view is rebuilt.
     */
    private enum PlayStatus {
        Playing,
        Stop,
        Idle
    }

    /**
     * Play state lives on the item rather than the view, so it survives rebinds until the row's
     * clips are decoded again.
     */
    private class AudioItem {

        Audio audio;
        PlayStatus playStatus = PlayStatus.Idle;

        public AudioItem(Audio audio) {
            this.audio = audio;
        }
    }

    /**
     * index is the clip's place in its row and position the row's adapter position, both fixed
     * when getView built the listener.
     */
    private class PlayListener implements View.OnClickListener {

        AudioItem item;
        int index;
        int position;

        public PlayListener(AudioItem item, int index, int position) {
            this.item = item;
            this.index = index;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A click starts a clip itself and redraws the rows. getView stops the player when a
            // Stop clip is rebound, and only animates a Playing one, so a rebind never restarts it.
            if (item.playStatus == PlayStatus.Idle) {
                // The previous clip is stopped, reset to Idle and its row redrawn, so only one
                // clip animates at a time.
                if (mPlayingPosition != -1) {
                    mPlayerManager.stopAudio();
                    mData.get(mPlayingPosition).audioItems.get(mPlayingIndex).playStatus = PlayStatus.Idle;
                    notifyItemChanged(mPlayingPosition);
                }

                item.playStatus = PlayStatus.Playing;
                mPlayerManager.playAudio(item.audio.getUri());
                mPlayingPosition = position;
                mPlayingIndex = index;
            } else {
                item.playStatus = PlayStatus.Stop;
                mPlayingPosition = -1;
                mPlayingIndex = -1;
            }
            notifyItemChanged(position);
        }
    }

    /**
     * Carries the clicked clip's row item, clip index and row position to the callback.
     */
    private class DeleteListener implements View.OnClickListener {

        private AudioFileItem item;
        private int index;
        private int position;

        public DeleteListener(AudioFileItem item, int index, int position) {
            this.item = item;
            this.index = index;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (null == mCallback) {
                return;
            }

            // The callback receives the file, the clip index and the row position. Any playback in
            // progress is then stopped, and its clip set back to idle so a rebind does not play it.
            mCallback.onDeleteAudio(item.file, index, position);
            if (mPlayingPosition != -1) {
                mData.get(mPlayingPosition).audioItems.get(mPlayingIndex).playStatus = PlayStatus.Idle;
                mPlayerManager.stopAudio();
                mPlayingPosition = -1;
            }
        }
    }

    /**
     * Builds one tag view per clip of a single row; the field position is the row's adapter
     * position, while getView's position parameter is the clip's index in the row.
     */
    private class AudioAdapter extends TagAdapter<AudioItem> {

        private LayoutInflater mInflater = LayoutInflater.from(mContext);
        private AudioFileItem fileItem;
        private int position;

        public AudioAdapter(List<AudioItem> list, AudioFileItem fileItem, int position) {
            super(list);
            this.fileItem = fileItem;
            this.position = position;
        }

        @Override
        public View getView(FlowLayout parent, int position, AudioItem item) {
            View view = mInflater.inflate(R.layout.item_audio_player, parent, false);
            View clickView = view.findViewById(R.id.item_audio_player_click);
            ImageView indicatorView = (ImageView) view.findViewById(R.id.item_audio_player_indictor);
            TextView timeView = (TextView) view.findViewById(R.id.item_audio_player_time);
            // Milliseconds rounded to whole seconds: 2499 ms shows 2s and 2500 ms shows 3s.
            int duration = Math.round(item.audio.getDuration() / 1000.0f);
            timeView.setText(duration + "s");
            // Adds 1dp of right padding per second beyond the first, so a 10s clip gets 9dp and
            // longer clips draw wider.
            timeView.setPadding(0, 0, DensityUtils.dip2px(mContext, duration - 1), 0);


            // A Playing clip was started by its click and only animates here. A Stop clip stops the
            // player and falls back to Idle, so the stop happens only once.
            AnimationDrawable indicatorAnim = (AnimationDrawable) indicatorView.getDrawable();
            switch (item.playStatus) {
                case Playing:
                    indicatorAnim.start();
                    break;

                case Stop:
                    indicatorAnim.stop();
                    mPlayerManager.stopAudio();
                    item.playStatus = PlayStatus.Idle;
                    break;

                case Idle:
                    indicatorAnim.stop();
                    break;
            }

            View deleteView = view.findViewById(R.id.item_audio_player_delete);
            // Reads the adapter-wide isEditMode, not the row item's copy, to show the delete
            // button.
            if (isEditMode) {
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setOnClickListener(new DeleteListener(fileItem, position, this.position));
            } else {
                deleteView.setVisibility(View.GONE);
            }
            // A new listener is set on each build so it captures the current clip index and row
            // position.
            clickView.setOnClickListener(new PlayListener(item, position, this.position));

            return view;
        }
    }

    /**
     * bindData builds a fresh AudioAdapter on every bind, so the clip views always reflect the
     * current AudioItem states.
     */
    private class AudioViewHolder extends RecyclerView.ViewHolder {

        TextView datetimeView;
        TextView descView;
        TagFlowLayout flowLayout;
        ImageView rightIconView;
        TextView rightLabelView;
        View shareView;

        public AudioViewHolder(@NonNull View itemView) {
            super(itemView);
            datetimeView = (TextView) itemView.findViewById(R.id.item_audio_file_list_datetime);
            descView = (TextView) itemView.findViewById(R.id.item_audio_file_list_desc);
            flowLayout = (TagFlowLayout) itemView.findViewById(R.id.item_audio_file_list_audio);
            rightIconView = (ImageView) itemView.findViewById(R.id.item_audio_file_list_right_icon);
            rightLabelView = (TextView) itemView.findViewById(R.id.item_audio_file_list_right_name);
            shareView = itemView.findViewById(R.id.item_audio_file_list_share);
        }

        public void bindData(AudioFileItem item, int position) {
            datetimeView.setText(DatetimeUtils.getFuzzyTime(item.file.getDatetime()));
            descView.setText(item.file.getDesc());

            AudioAdapter adapter = new AudioAdapter(item.audioItems, item, position);
            flowLayout.setAdapter(adapter);
            // Consumes tag clicks without acting; play and delete are handled by the listeners set
            // inside getView.
            flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {

                    return true;
                }
            });

            // Sends the row's file to the callback; with no callback set the click does nothing.
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null == mCallback) {
                        return;
                    }

                    mCallback.onShareAudioClicked(item.file);
                }
            });
        }
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        View clickView;
        ImageView iconView;
        TextView labelView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.item_add_file_header_root);
            clickView = itemView.findViewById(R.id.item_add_file_header_click);
            iconView = (ImageView) itemView.findViewById(R.id.item_add_file_header_icon);
            labelView = (TextView) itemView.findViewById(R.id.item_add_file_header_label);
        }

        public void bindData(AudioFileItem data) {
            int originLeft = rootView.getPaddingLeft();
            int originTop = rootView.getPaddingTop();
            int originRight = rootView.getPaddingRight();
            // Left, top and right padding are kept; the bottom gets 17dp only when mData holds
            // just the header, and 0 once files exist.
            rootView.setPadding(originLeft, originTop, originRight, mData.size() == 1 ? DensityUtils.dip2px(mContext, 17) : 0);
            iconView.setImageResource(R.mipmap.ic_audio);
            labelView.setText(R.string.upload_audio);
            // Upload is disabled while edit mode is on.
            clickView.setEnabled(!data.isEditMode);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null == mCallback) {
                        return;
                    }
                    mCallback.onUploadAudio();
                }
            });
        }

    }

    /**
     * May be null; each click handler checks it and does nothing in that case.
     */
    private AudioFileListCallback mCallback;

    public void setCallback(AudioFileListCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onPlayCompleted() {
        // Nothing tracked means the user already stopped the clip, so there is nothing to mark.
        if (mPlayingPosition == -1) {
            return;
        }
        // Marks the clip Stop and redraws its row, so getView stops the player and returns the
        // clip to Idle.
        mData.get(mPlayingPosition).audioItems.get(mPlayingIndex).playStatus = PlayStatus.Stop;
        notifyItemChanged(mPlayingPosition);
        mPlayingPosition = -1;
    }

    @Override
    public void onPlayFailure() {
        // A failed play is handled exactly like a finished one.
        onPlayCompleted();
    }

    public void release() {
        // The callback is cleared before the player is destroyed, so later completion or failure
        // events do not call back into this adapter.
        mPlayerManager.setCallback(null);
        mPlayerManager.destoryAudio();
    }

    public interface AudioFileListCallback {
        void onUploadAudio();

        void onViewAudio(int position, String[] urls);

        void onDeleteAudio(AudioFile file, int index, int position);

        void onShareAudioClicked(AudioFile file);
    }

}
