/*
 * Holds one second-level reply as a plain bean with one getter and setter per field. It is tied to
 * its post by did and to its first-level reply by rid, and it names two users. The from_ fields
 * describe the writer and the to_ fields the user being answered, each as an id, a name and a head
 * value copied onto the row.
 */
package com.torterio.android.treeknow.ui.forum.model;

import cn.bmob.v3.BmobObject;

/**
 * A reply to a reply (rid) of a dynamic (did).
 */
public class DynamicSecondReply extends BmobObject {
    private Integer id;
    private Integer did;
    /**
     * Both did and rid are needed to place the reply. did alone cannot tell which first-level
     * reply it answers.
     */
    private Integer rid;
    private String content;
    private Long datetime;
    private Integer from_uid;
    private String from_name;
    private String from_head;
    /**
     * Mirrors from_uid, from_name and from_head for the other side of the exchange. Nothing here
     * checks that the two sides differ or that the copied names are current.
     */
    private Integer to_uid;
    private String to_name;
    private String to_head;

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

    public Integer getRid() {
        return rid;
    }

    public void setRid(Integer rid) {
        this.rid = rid;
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

    public String getFrom_name() {
        return from_name;
    }

    public void setFrom_name(String from_name) {
        this.from_name = from_name;
    }

    public String getFrom_head() {
        return from_head;
    }

    public void setFrom_head(String from_head) {
        this.from_head = from_head;
    }

    public Integer getTo_uid() {
        return to_uid;
    }

    public void setTo_uid(Integer to_uid) {
        this.to_uid = to_uid;
    }

    public String getTo_name() {
        return to_name;
    }

    public void setTo_name(String to_name) {
        this.to_name = to_name;
    }

    public String getTo_head() {
        return to_head;
    }

    public void setTo_head(String to_head) {
        this.to_head = to_head;
    }
}
