/*
 * Holds one banner entry as a plain bean with a getter and setter per field. It repeats the title,
 * cover, anchor and datetime fields that Article also has, so an entry can be shown from this row
 * alone. The full article is reached through aid.
 */
package com.torterio.android.treeknow.ui.forum.model;

import cn.bmob.v3.BmobObject;

/**
 * A row of the Bmob table HotArticle: a pointer (aid) to an article shown in the banner.
 */
public class HotArticle extends BmobObject {
    /**
     * A reference to an Article's integer id, not this row's own key, since the class declares no
     * id field besides the Bmob object id. Nothing here keeps the copied fields in step with that
     * article.
     */
    private Integer aid;
    private String title;
    private String cover;
    private Integer anchor_id;
    private String anchor_name;
    private String anchor_head;
    private Long datetime;

    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }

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

    public Integer getAnchor_id() {
        return anchor_id;
    }

    public void setAnchor_id(Integer anchor_id) {
        this.anchor_id = anchor_id;
    }

    public String getAnchor_name() {
        return anchor_name;
    }

    public void setAnchor_name(String anchor_name) {
        this.anchor_name = anchor_name;
    }

    public String getAnchor_head() {
        return anchor_head;
    }

    public void setAnchor_head(String anchor_head) {
        this.anchor_head = anchor_head;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }
}
