/*
 * Maps a row of the Bmob AudioFile table: one upload of recordings with its owner uid, folder fid,
 * description and datetime. audios is kept as a raw JSON string, not a list, so callers serialize
 * Audio entries into it and parse them back out. Every field is a boxed type, so each one may be
 * null when it has not been set.
 */
package com.torterio.android.treeknow.ui.cloud.model;

import cn.bmob.v3.BmobObject;

/**
 * 一次上传的录音记录（Bmob表AudioFile），audios为[{duration, uri}]的JSON数组
 */
public class AudioFile extends BmobObject {

    private Integer id;
    private Integer uid;
    private Integer fid;
    private String desc;
    private Long datetime;
    private String audios;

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

    public Integer getFid() {
        return fid;
    }

    public void setFid(Integer fid) {
        this.fid = fid;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    public String getAudios() {
        return audios;
    }

    public void setAudios(String audios) {
        this.audios = audios;
    }
}
