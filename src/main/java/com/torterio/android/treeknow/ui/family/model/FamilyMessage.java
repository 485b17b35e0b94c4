/*
 * Holds one family message as a Serializable bean: the sender's name and avatar address, a type
 * code, a status and a long datetime. The class describes the type codes but not the status
 * values. The fields are primitives that default to 0, so an unset msg_type reads as a join
 * invitation.
 */
package com.torterio.android.treeknow.ui.family.model;

import java.io.Serializable;

/**
 * A family message: msg_type 0 join invitation, 1 joined, 2 join refused, 3 merge invitation, 4 merge agreed, 5 merge refused.
 */
public class FamilyMessage implements Serializable {

    private int id;
    private String from_name;
    private String from_head;
    private int msg_type;
    private int status;
    private long datetime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }
}
