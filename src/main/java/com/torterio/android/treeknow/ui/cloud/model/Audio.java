/*
 * Holds one recording entry from the JSON array kept in AudioFile.audios: its address and its
 * length in milliseconds, Serializable so it can travel in a Bundle.
 */
package com.torterio.android.treeknow.ui.cloud.model;

import java.io.Serializable;

/**
 * AudioFile.audios中的一项：录音地址与时长（毫秒）
 */
public class Audio implements Serializable {

    private String uri;
    private long duration;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
