/*
 * Holds one follow link as a plain bean: the owner oid follows the user uid. The nickname, headimg
 * and sign of the followed user are copied onto the row.
 */
package com.torterio.android.treeknow.ui.forum.model;

import cn.bmob.v3.BmobObject;

/**
 * A followed user (uid) of the owner (oid).
 */
public class Friend extends BmobObject {
    private Integer id;
    /**
     * Each row pairs one owner with one followed user, so an owner following three users has three
     * rows. Nothing here stops two rows with the same uid and oid.
     */
    private Integer uid;
    private Integer oid;
    private String nickname;
    private String headimg;
    private String sign;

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

    public Integer getOid() {
        return oid;
    }

    public void setOid(Integer oid) {
        this.oid = oid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
