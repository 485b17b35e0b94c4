/*
 * Holds one short post as a plain bean whose getters and setters only store and return each field.
 * The poster is described on the row itself by uid, name and head. Nothing here keeps those copies
 * in step with the user's current profile.
 */
package com.torterio.android.treeknow.ui.forum.model;

import cn.bmob.v3.BmobObject;

/**
 * A dynamic (short post); imgs holds the image URLs joined by ";".
 */
public class Dynamic extends BmobObject {
    private Integer id;
    private Integer uid;
    private String name;
    private String head;
    private String content;
    /**
     * One string, not a list. Splitting "a;b" on ";" gives the two URLs a and b. A null value has
     * nothing to split, so check it before splitting.
     */
    private String imgs;
    private Long datetime;
    /**
     * The three counters are boxed Integer, so an unset counter is null, not 0. Null-check them
     * before incrementing or displaying them.
     */
    private Integer praise_amount;
    private Integer reply_amount;
    private Integer share_amount;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    public Integer getPraise_amount() {
        return praise_amount;
    }

    public void setPraise_amount(Integer praise_amount) {
        this.praise_amount = praise_amount;
    }

    public Integer getReply_amount() {
        return reply_amount;
    }

    public void setReply_amount(Integer reply_amount) {
        this.reply_amount = reply_amount;
    }

    public Integer getShare_amount() {
        return share_amount;
    }

    public void setShare_amount(Integer share_amount) {
        this.share_amount = share_amount;
    }
}
