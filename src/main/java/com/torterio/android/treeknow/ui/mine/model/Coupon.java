/*
 * Bmob record of one coupon held by the user in uid, with its name, usage texts, balance, start
 * time, validity span and the used and overdue flags. MyCouponPresenter shows lists of these and
 * CouponDetailPresenter shows one.
 */
package com.torterio.android.treeknow.ui.mine.model;

import cn.bmob.v3.BmobObject;

/**
 * Every field is a boxed type and can be null, for example when it was never set; unboxing a null,
 * such as a null used flag tested in an if, throws NullPointerException.
 */
public class Coupon extends BmobObject {
    private Integer id;             // 唯一ID
    private Integer category;       // 类别
    private String name;            // 名称
    private String use_desc;        // 使用简述
    private String use_detail;        // 优惠券使用说明
    /**
     * Float, so balance arithmetic is binary floating point, and sums of amounts can pick up
     * rounding error.
     */
    private Float balance;          // 余额
    private Long start_datetime;    // 生效日期
    private Long effective_duration;// 有效期限
    private Integer uid;            // 用户ID
    private Boolean used;           // 是否使用
    private Boolean overdue;        // 是否过期

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCategory() {
        return category;
    }

    public void setCategory(Integer category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUse_desc() {
        return use_desc;
    }

    public void setUse_desc(String use_desc) {
        this.use_desc = use_desc;
    }

    public Float getBalance() {
        return balance;
    }

    public void setBalance(Float balance) {
        this.balance = balance;
    }

    public Long getStart_datetime() {
        return start_datetime;
    }

    public void setStart_datetime(Long start_datetime) {
        this.start_datetime = start_datetime;
    }

    public Long getEffective_duration() {
        return effective_duration;
    }

    public void setEffective_duration(Long effective_duration) {
        this.effective_duration = effective_duration;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Boolean getUsed() {
        return used;
    }

    public void setUsed(Boolean used) {
        this.used = used;
    }

    public Boolean getOverdue() {
        return overdue;
    }

    public void setOverdue(Boolean overdue) {
        this.overdue = overdue;
    }

    public String getUse_detail() {
        return use_detail;
    }

    public void setUse_detail(String use_detail) {
        this.use_detail = use_detail;
    }
}
