/*
 * Carries one int signal telling which part of the user's state changed: head, nickname, sex,
 * sign, login or logout, as given by the SINGAL_ constants.
 */
package com.torterio.android.treeknow.ui.mine.event;

/**
 * @ Description 用户状态改变事件消息类
 */
public class UserStatusEvent {

    public static final int SINGAL_HEAD = 0;
    public static final int SINGAL_NICKNAME = 1;
    public static final int SINGAL_SEX = 2;
    public static final int SINGAL_SIGN = 3;
    public static final int SINGAL_LOGIN = 4;
    public static final int SINGAL_LOGOUT = 5;

    private int singal;

    public UserStatusEvent(int singal) {
        this.singal = singal;
    }

    public int getSingal() {
        return singal;
    }


}
