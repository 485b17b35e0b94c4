package com.torterio.android.treeknow.ui.home.model;

import java.io.Serializable;

/**
 * One item of a tree-hole message: its URL, a video's cover and an audio clip's duration in ms.
 */
public class TreeHoleInfo implements Serializable {

    private String url;
    private String cover;
    private long duration;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
