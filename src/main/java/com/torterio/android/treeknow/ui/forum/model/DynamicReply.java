/*
 * Holds one first-level reply as a plain bean with one getter and setter per field. The author is
 * copied onto the row as from_uid, form_name and from_head, and the parent post is referenced by
 * did.
 */
package com.torterio.android.treeknow.ui.forum.model;

import cn.bmob.v3.BmobObject;

/**
 * A reply to a dynamic; reply_snapshot is a JSON array of at most 5 second-level replies.
 */
public class DynamicReply extends BmobObject {
    private Integer id;
    /**
     * An Integer, the same type as Dynamic's id field. The Bmob object id is not used here.
     */
    private Integer did;
    private String content;
    private Long datetime;
    private Integer from_uid;
    private String form_name;
    private String from_head;
    /**
     * Boxed Boolean, so it has three states: null, true and false. A row saved without it reads
     * back as null.
     */
    private Boolean read;
    /**
     * Stored as a single string, so it must be parsed as JSON before use. Nothing in this class
     * enforces the size limit or checks that the text is valid JSON.
     */
    private String reply_snapshot;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getDid() {
        return did;
    }

    public void setDid(Integer did) {
        this.did = did;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    public Integer getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(Integer from_uid) {
        this.from_uid = from_uid;
    }

    public String getForm_name() {
        return form_name;
    }

    public void setForm_name(String form_name) {
        this.form_name = form_name;
    }

    public String getFrom_head() {
        return from_head;
    }

    public void setFrom_head(String from_head) {
        this.from_head = from_head;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getReply_snapshot() {
        return reply_snapshot;
    }

    public void setReply_snapshot(String reply_snapshot) {
        this.reply_snapshot = reply_snapshot;
    }
}
