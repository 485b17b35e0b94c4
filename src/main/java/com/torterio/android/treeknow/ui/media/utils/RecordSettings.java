package com.torterio.android.treeknow.ui.media.utils;

/**
 * 录音参数
 */
public class RecordSettings {

    /**
     * 可选的声道数，第0项为单声道
     */
    public static final int[] AUDIO_CHANNEL_NUM_ARRAY = {1, 2};
}
