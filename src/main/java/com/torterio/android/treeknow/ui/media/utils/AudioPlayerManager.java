package com.torterio.android.treeknow.ui.media.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.torterio.android.treeknow.http.HttpManager;

import java.io.IOException;

/**
 * Plays one audio clip at a time (a remote URL or a local path) with a MediaPlayer and reports
 * its end or failure to the callback.
 */
public class AudioPlayerManager implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private PlayCallback mCallback;
    // 暂停前是否正在播放
    private boolean mPaused = false;

    public AudioPlayerManager(Context context) {
        // the player needs no context: it plays URLs and file paths
    }

    public void setCallback(PlayCallback callback) {
        this.mCallback = callback;
    }

    /**
     * 播放音频
     * @param uri 网络地址或本地文件路径
     */
    public void playAudio(String uri) {
        stopAudio();
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setOnErrorListener(this);
        }
        try {
            // a stored file URL points at the configured server; a local path stays as it is
            mPlayer.setDataSource(HttpManager.resolveUrl(uri));
            mPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            mPlayer.reset();
            // reported later, as the player's own errors are: a list may call this while it binds rows
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCallback != null) mCallback.onPlayFailure();
                }
            });
        }
    }

    public void pauseAudio() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            mPaused = true;
        }
    }

    public void resumeAudio() {
        if (mPlayer != null && mPaused) {
            mPlayer.start();
        }
        mPaused = false;
    }

    public void stopAudio() {
        mPaused = false;
        if (mPlayer != null) {
            // reset stops a playing or preparing clip and makes the player reusable
            mPlayer.reset();
        }
    }

    public void destoryAudio() {
        mPaused = false;
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mCallback != null) mCallback.onPlayCompleted();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mp.reset();
        if (mCallback != null) mCallback.onPlayFailure();
        return true;
    }

    /**
     * 播放回调
     */
    public interface PlayCallback {
        void onPlayCompleted();

        void onPlayFailure();
    }
}
