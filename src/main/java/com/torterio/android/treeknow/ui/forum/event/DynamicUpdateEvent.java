/*
 * Mutable event that describes a change to a dynamic. It holds an int signal taken from the
 * SINGAL_ constants, the ids involved, reply text and the Dynamic itself. id has no setter, so it
 * can only be set through the two-argument constructor; an event built with the no-argument
 * constructor keeps id 0.
 */
package com.torterio.android.treeknow.ui.forum.event;

import com.torterio.android.treeknow.ui.forum.model.Dynamic;

/**
 * 动态修改信息
 */
public class DynamicUpdateEvent {

    /**
     * Signals are plain ints, so setSingal accepts any value. Because 0 is the int default, a
     * default-constructed event reads as SINGAL_REPLY_COUNT until setSingal is called.
     */
    public static final int SINGAL_REPLY_COUNT = 0 ;         // 评论数量修改信号
    public static final int SINGAL_PRAISE_COUNT = 1 ;        // 点赞数量修改信号
    public static final int SINGAL_DYNAMIC_CREATED = 2 ;     // 动态创建
    private int singal ;        // 信号
    private int id ;            // 需要修改的动态ID
    /**
     * rid is separate from id and stays 0 unless setRid is called, even when the two-argument
     * constructor is used.
     */
    private int rid ;         // 需要修改回复数量的动态ID
    private String replies ;         // 需要修改回复的内容
    private Dynamic dynamic ;

    public DynamicUpdateEvent () {

    }

    public DynamicUpdateEvent ( int singal, int id ) {
        this.singal = singal ;
        this.id = id ;
    }
    public void setSingal ( int singal ) {
        this.singal = singal ;
    }

    public int getSingal () {
        return this.singal ;
    }

    public int getId () {
        return this.id ;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int rid) {
        this.rid = rid;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }
}
