/*
 * Holds one family-tree member as a Serializable bean: user and family ids, surname and name,
 * avatar address, phone, invitation status and generation code. The ids, status and code are
 * primitive ints, so they default to 0 and are never null; an unset status therefore reads as 0,
 * the invited state. Being Serializable, a member can travel in a Bundle or inside a
 * FamilyMemberGroup.
 */
package com.torterio.android.treeknow.ui.family.model;

import java.io.Serializable;

/**
 * A member of a family tree. status: 0 invited, 1 joined, 2 phone not registered, 3 refused.
 */
public class FamilyMember implements Serializable {

    private int uid;
    private int fid;
    private String surname;
    private String name;
    private String headimg;
    private String phone;
    /**
     * Only the four codes listed on the class are described; the field itself accepts any int.
     */
    private int status;
    private int generational_code;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadimg() {
        return headimg;
    }

    public void setHeadimg(String headimg) {
        this.headimg = headimg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getGenerational_code() {
        return generational_code;
    }

    public void setGenerational_code(int generational_code) {
        this.generational_code = generational_code;
    }
}
