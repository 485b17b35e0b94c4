/*
 * Holds one entry from the JSON array kept in VideoFile.videos: a cover address and a video
 * address, Serializable so it can travel in a Bundle.
 */
package com.torterio.android.treeknow.ui.cloud.model;

import java.io.Serializable;

/**
 * VideoFile.videos中的一项：封面地址与视频地址
 */
public class Video implements Serializable {

    private String cover;
    private String uri;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
