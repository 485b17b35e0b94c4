/*
 * Holds one task as a Serializable bean, so it can travel in Intents and Bundles between screens.
 * Both kinds of task share this class: url is what a system task is shown from, while uname and
 * post_uid name the user who posted a family task. The three timestamps are longs, and every
 * numeric field defaults to 0 when unset.
 */
package com.torterio.android.treeknow.ui.family.model;

import java.io.Serializable;

/**
 * A family task (type 0, posted by a chief) or a system task (type 1, shown from url); end_time 0 = no end.
 */
public class FamilyTask implements Serializable {

    private int id;
    private String name;
    private String content;
    private String cover;
    private String url;
    private String uname;
    private int post_uid;
    /**
     * Only the values 0 and 1 are described on the class; the field itself accepts any int.
     */
    private int type;
    private int lock;
    private long create_time;
    private long start_time;
    /**
     * A value of 0 marks a task with no end, so a plain check such as end_time < now would wrongly
     * treat that task as already ended.
     */
    private long end_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public int getPost_uid() {
        return post_uid;
    }

    public void setPost_uid(int post_uid) {
        this.post_uid = post_uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }
}
