/*
 * Holds one article as a plain data bean: each private field has a getter and setter of the same
 * name, and nothing else, so the object does no checking or conversion of its own. As a BmobObject
 * subclass it also carries the SDK's own row fields, such as its object id, besides the integer id
 * declared here.
 */
package com.torterio.android.treeknow.ui.forum.model;

import cn.bmob.v3.BmobObject;

/**
 * An article row of the Bmob table Article; content is the HTML body.
 */
public class Article extends BmobObject {
    private Integer id;
    private String title;
    private String cover;
    /**
     * Kept as one raw string. Nothing in this class escapes, trims or checks the markup.
     */
    private String content;
    private Integer anchor_id;
    private String anchor_name;
    private String anchor_head;
    private Long datetime;
    /**
     * Both counters are boxed Integer, so a row that lacks them reads back as null rather than 0.
     * Null-check them before any arithmetic.
     */
    private Integer praise_num;
    private Integer watch_num;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public Integer getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(Integer praise_num) {
        this.praise_num = praise_num;
    }

    public Integer getWatch_num() {
        return watch_num;
    }

    public void setWatch_num(Integer watch_num) {
        this.watch_num = watch_num;
    }
}
