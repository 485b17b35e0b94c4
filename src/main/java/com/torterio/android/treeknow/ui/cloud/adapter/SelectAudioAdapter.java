/*
 * Backs a list of recorded audio clips, newest first and capped at nine, where tapping a row plays
 * or stops it and a delete button drops it. Click handlers and player callbacks only change an
 * item's PlayStatus and mark the row changed; bindData then starts or stops the shared
 * AudioPlayerManager to match. mPlayingPosition is the single index treated as playing, or -1, and
 * inserts and removals shift or clear it so it keeps naming the same clip. Call release when the
 * list goes away so the player stops calling back and frees its resources.
 */
package com.torterio.android.treeknow.ui.cloud.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.media.utils.AudioPlayerManager;
import com.torterio.android.treeknow.utils.DensityUtils;
import com.torterio.android.treeknow.utils.MediaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectAudioAdapter extends RecyclerView.Adapter<SelectAudioAdapter.AudioViewHolder>
        implements AudioPlayerManager.PlayCallback {

    /**
     * Idle means at rest, Playing makes the next bind start playback, and Stop is a one-shot
     * request that the next bind turns into stopAudio and then back to Idle.
     */
    private enum PlayStatus{
        Playing, Stop, Idle
    }

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Index in mAudios of the clip marked Playing, or -1 when none is.
     */
    private int mPlayingPosition = -1;
    private List<AudioItem> mAudios;
    private AudioPlayerManager mPlayerManager;

    public SelectAudioAdapter(Context context, AudioPlayerManager playerManager) {
        mContext = context;
        mPlayerManager = playerManager;
        // Registers this adapter for completion and failure callbacks, so one player instance
        // serves every row.
        mPlayerManager.setCallback(this);
        mInflater = LayoutInflater.from(context);
        mAudios = new ArrayList<>();
    }

    public void release() {
        // The callback is detached before the player is destroyed, so no completion reaches the
        // adapter afterwards.
        mPlayerManager.setCallback(null);
        mPlayerManager.destoryAudio();
    }

    @Override
    public long getItemId(int i) {
        // Ids equal positions, so an item's id changes whenever an insert or delete moves it.
        return i;
    }

    public void addAudio(File audio) {
        AudioItem audioItem = new AudioItem(audio);

        // Prepending shifts every index by one, so the playing index is moved along to keep naming
        // the same clip.
        mAudios.add(0, audioItem);
        if (mPlayingPosition != -1) {
            mPlayingPosition++;
        }

        // Drops the oldest clip once there are ten. Example: nine clips with index 8 playing;
        // after the insert it becomes 9, removing the tail leaves size 9, the two match, so the
        // dropped clip's playback is stopped.
        if (mAudios.size() > 9) {
            mAudios.remove(mAudios.size() - 1);
            if (mPlayingPosition == mAudios.size()) {
                mPlayerManager.stopAudio();
                mPlayingPosition = -1;
            }
            notifyItemRemoved(mAudios.size() - 1);
        }

        // A full refresh rebinds every row, so the positions captured by each row's listeners
        // follow the shifted indices.
        notifyDataSetChanged();
    }

    public List<File> getAudios() {
        List<File> files = new ArrayList<>();
        for (AudioItem audioItem : mAudios) {
            files.add(audioItem.file);
        }
        return files;
    }

    @NonNull
    @Override
    public AudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_audio_player, parent, false);
        return new AudioViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AudioViewHolder holder, int position) {
        holder.bindData(mAudios.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mAudios.size();
    }

    @Override
    public void onPlayCompleted() {
        if (mPlayingPosition == -1) {
            return;
        }

        // Marking Stop and rebinding lets bindData stop the player and reset the item to Idle;
        // with -1 above there is no clip to update.
        mAudios.get(mPlayingPosition).playStatus = PlayStatus.Stop;
        notifyItemChanged(mPlayingPosition);

        mPlayingPosition = -1;
    }

    @Override
    public void onPlayFailure() {
        // A failed play is cleaned up the same way as a finished one.
        onPlayCompleted();
    }

    private class PlayListener implements View.OnClickListener {

        private AudioItem item;

        private int position;

        public PlayListener(AudioItem item, int position) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Tapping an idle clip first resets any other playing clip to Idle and stops the
            // player, then marks this one Playing; tapping a clip in any other state marks it
            // Stop.
            if (item.playStatus == PlayStatus.Idle) {
                if (mPlayingPosition != -1) {
                    mPlayerManager.stopAudio();
                    mAudios.get(mPlayingPosition).playStatus = PlayStatus.Idle;
                    notifyItemChanged(mPlayingPosition);
                }
                item.playStatus = PlayStatus.Playing;
                mPlayingPosition = position;
            } else {
                item.playStatus = PlayStatus.Stop;
                mPlayingPosition = -1;
            }

            // Rebinding this row is what actually calls playAudio or stopAudio in bindData.
            notifyItemChanged(position);
        }
    }

    private class DeleteListener implements View.OnClickListener {

        private int position;

        public DeleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The file is deleted from disk only when it lies under the app's external cache
            // directory; any other file just leaves the list.
            if (mAudios.get(position)
                    .file.getAbsolutePath().startsWith(mContext.getExternalCacheDir()
                    .getAbsolutePath())) {
                mAudios.get(position).file.delete();
            }

            // The playing clip is reset before the removal, while mPlayingPosition still indexes
            // the right item, and playback is stopped even when a different clip is deleted.
            if (mPlayingPosition != -1) {
                mAudios.get(mPlayingPosition).playStatus = PlayStatus.Idle;
            }
            mAudios.remove(position);
            if (mPlayingPosition != -1) {
                mPlayerManager.stopAudio();
                mPlayingPosition = -1;
            }
            notifyDataSetChanged();
        }
    }

    private class AudioItem {

        PlayStatus playStatus;

        File file;

        public AudioItem(File file) {
            playStatus = PlayStatus.Idle;
            this.file = file;
        }
    }

    class AudioViewHolder extends RecyclerView.ViewHolder {

        ImageView indictorView;

        TextView timeView;

        View deleteView;

        View clickView;

        public AudioViewHolder(@NonNull View v) {
            super(v);

            clickView = v.findViewById(R.id.item_audio_player_click);
            indictorView = (ImageView) v.findViewById(R.id.item_audio_player_indictor);
            timeView = (TextView) v.findViewById(R.id.item_audio_player_time);

            deleteView = v.findViewById(R.id.item_audio_player_delete);
            deleteView.setVisibility(View.VISIBLE);
        }

        public void bindData(AudioItem item, int position) {
            // Show audio duration (with second unit)
            int duration = Math.round(MediaUtils.getRingDuring(item.file) / 1000f);
            timeView.setText(duration + "s");
            // Right padding grows by one dp per second beyond the first, so a 3s clip gets 2dp.
            timeView.setPadding(0,
                    0,
                    DensityUtils.dip2px(mContext, duration - 1),
                    0);

            // The indicator's drawable must be an AnimationDrawable for this cast to succeed.
            AnimationDrawable drawable = (AnimationDrawable) indictorView.getDrawable();

            switch (item.playStatus) {
                case Playing:
                    drawable.start();
                    mPlayerManager.playAudio(item.file.getAbsolutePath());
                    break;
                case Idle:
                    drawable.stop();
                    break;
                case Stop:
                    drawable.stop();
                    mPlayerManager.stopAudio();
                    // Returning to Idle consumes the Stop request, so a later rebind of this row
                    // does not stop the player again.
                    item.playStatus = PlayStatus.Idle;
                    break;
            }

            // Listeners are recreated on every bind so they carry the row's current position.
            deleteView.setOnClickListener(new DeleteListener(position));
            clickView.setOnClickListener(new PlayListener(item, position));
        }
    }
}
