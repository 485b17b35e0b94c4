/*
 * Holds one shared message as a Serializable bean: its kind, creation time, sender name,
 * description and a list of media items. With its TreeHoleInfo items, a whole message can be
 * placed in an Intent extra or a Bundle.
 */
package com.torterio.android.treeknow.ui.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * A file a family member shared to me: category 1 audio, 2 image, 3 video; info holds its items.
 */
public class TreeHoleMessage implements Serializable {

    private int id;
    /**
     * A primitive int that defaults to 0 when unset, and 0 is none of the three listed kinds.
     */
    private int category;
    private long create_time;
    private String uname;
    private String desc;
    /**
     * Serializing the message also serializes this list. TreeHoleInfo is Serializable, so this
     * works when the list is a serializable type such as ArrayList.
     */
    private List<TreeHoleInfo> info;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<TreeHoleInfo> getInfo() {
        return info;
    }

    public void setInfo(List<TreeHoleInfo> info) {
        this.info = info;
    }
}
