/*
 * Maps a row of the Bmob VideoFile table: one upload of videos with its owner uid, folder fid,
 * description and datetime. videos is kept as a raw JSON string, not a list, so callers serialize
 * Video entries into it and parse them back out. Every field is a boxed type, so each one may be
 * null when it has not been set.
 */
package com.torterio.android.treeknow.ui.cloud.model;

import cn.bmob.v3.BmobObject;

/**
 * 一次上传的视频记录（Bmob表VideoFile），videos为[{cover, uri}]的JSON数组
 */
public class VideoFile extends BmobObject {

    private Integer id;
    private Integer uid;
    private Integer fid;
    private String desc;
    private Long datetime;
    private String videos;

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

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }
}
