/*
 * Plays one video full screen. initViews wires the controller and the prepared and error listeners
 * before the URI is set, so preparation always has a listener ready to start playback or report
 * failure. The lifecycle methods share mPosition: onPause saves the playback point, onResume seeks
 * back to it, and onDestroy stops playback.
 */
package com.torterio.android.treeknow.ui.media.activity;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.utils.ToastUtils;

/**
 * Plays the video given in the extra "video_path" (a stored file URL or a local path) with the
 * system VideoView and its media controller.
 */
public class VideoPlayerActivity extends BaseActivity {

    private VideoView mVideoView;
    /**
     * The playback point in milliseconds at the last pause. 0 means nothing has been saved yet.
     */
    private int mPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.BLACK);
        setContentView(R.layout.activity_video_player);
        initViews();
    }

    private void initViews() {
        String path = getIntent().getStringExtra("video_path");
        mVideoView = (VideoView) findViewById(R.id.activity_video_player_video);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // setVideoURI prepares asynchronously, so playback starts here rather than right
                // after the URI is set.
                mVideoView.start();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.showToast(VideoPlayerActivity.this, R.string.play_video_failure);
                // Returning true marks the error as handled. VideoView then shows no dialog of its
                // own and does not call any completion listener.
                return true;
            }
        });
        // Without a path, the screen stays empty with its controller attached, and neither
        // listener ever fires.
        if (path == null) return;
        // a stored file URL points at the configured server; a local path stays as it is
        mVideoView.setVideoURI(Uri.parse(HttpManager.resolveUrl(path)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read before pausing, while the player still reports the point it reached.
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // At the first resume, mPosition is still 0 and the prepared listener starts playback. A
        // clip paused exactly at 0 is not resumed here.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and frees the view's media player when the activity goes away.
        mVideoView.stopPlayback();
    }
}
