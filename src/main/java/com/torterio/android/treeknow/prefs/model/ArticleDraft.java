package com.torterio.android.treeknow.prefs.model;


/**
 * The unsent article kept in UserPref: title, local cover path and HTML body.
 */
public class ArticleDraft {
    private String title;
    private String cover;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
