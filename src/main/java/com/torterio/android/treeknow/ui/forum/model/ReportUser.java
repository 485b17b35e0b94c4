/*
 * Holds one user report as a plain bean: the reported uid, the reason index, free text in extra,
 * and a solved flag.
 */
package com.torterio.android.treeknow.ui.forum.model;

import cn.bmob.v3.BmobObject;

/**
 * A report about a user; type is the index of the chosen reason.
 */
public class ReportUser extends BmobObject {
    private Integer uid;
    /**
     * An index, so its meaning depends on the order of the reason list. Reordering that list
     * changes what stored reports mean.
     */
    private Integer type;
    private String extra;
    /**
     * Boxed Boolean, so a report saved without it reads back as null, not false.
     */
    private Boolean solved;

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Boolean getSolved() {
        return solved;
    }

    public void setSolved(Boolean solved) {
        this.solved = solved;
    }
}
