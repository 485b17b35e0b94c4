/*
 * Bmob record of one collected article: its title, cover, anchor name and id, a datetime, the aid
 * and the owner_id. MyCollectionPresenter receives lists of these from MyCollectionData. All
 * fields are boxed types, so any of them can be null and must be checked before unboxing.
 */
package com.torterio.android.treeknow.ui.mine.model;

import cn.bmob.v3.BmobObject;

public class ArticleCollection extends BmobObject {
    private Integer id;
    private String title;
    private String cover;
    private String anchor_name;
    private Long datetime;
    private Integer anchor_id;
    private Integer aid;
    private Integer owner_id;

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

    public String getAnchor_name() {
        return anchor_name;
    }

    /**
     * Stores its argument in anchor_name, whatever the parameter is called.
     */
    public void setAnchor_name(String nick_name) {
        this.anchor_name = nick_name;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }

    public Integer getAnchor_id() {
        return anchor_id;
    }

    public void setAnchor_id(Integer anchor_id) {
        this.anchor_id = anchor_id;
    }

    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }

    public Integer getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(Integer owner_id) {
        this.owner_id = owner_id;
    }
}
