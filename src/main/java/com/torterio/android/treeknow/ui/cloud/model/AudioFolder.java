/*
 * Maps a row of the Bmob AudioFolder table, a named folder owned by uid. count is a stored number
 * of AudioFile records; this class only holds it and never recomputes it when records are added or
 * removed. Every field is boxed and may be null.
 */
package com.torterio.android.treeknow.ui.cloud.model;

import cn.bmob.v3.BmobObject;

/**
 * 录音文件夹（Bmob表AudioFolder），count为其中的录音记录数
 */
public class AudioFolder extends BmobObject {

    private Integer id;
    private Integer uid;
    private String name;
    private Long datetime;
    private Integer count;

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

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
