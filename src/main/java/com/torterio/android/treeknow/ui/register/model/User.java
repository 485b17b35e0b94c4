package com.torterio.android.treeknow.ui.register.model;

import cn.bmob.v3.BmobObject;

/**
 * An account in the Bmob "User" table. The password is kept as the MD5 hex of the plain text.
 * Fields are boxed, so an update sends only the fields that were set.
 */
public class User extends BmobObject {
    private Integer id;             // 用户ID
    private String phonenum;        // 手机号
    private String email;           // 邮箱
    private String password;        // 密码(MD5)
    private String nickname;        // 昵称
    private String headimg;         // 头像
    private String sign;            // 签名
    private Integer sex;            // 性别
    private String user_name;       // 用户名

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public void setPhonenum(String phonenum) {
        this.phonenum = phonenum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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

    /**
     * The index into R.array.sex_kinds; an account that never chose one reads as 0.
     */
    public int getSex() {
        return sex == null ? 0 : sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}
