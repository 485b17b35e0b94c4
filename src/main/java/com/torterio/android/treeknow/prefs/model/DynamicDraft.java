package com.torterio.android.treeknow.prefs.model;

import java.util.List;

/**
 * The unsent dynamic kept in UserPref: text and local image paths.
 */
public class DynamicDraft {
    private String content;
    private List<String> images;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
