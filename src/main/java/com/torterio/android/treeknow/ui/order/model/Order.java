/*
 * Holds one order as a plain bean: the buyer, a status code, the order number, a snapshot of the
 * item, three prices, payment details, the receiver's contact and a datetime. Getters and setters
 * only store and return values, and no price or status is computed here. Serializable lets an
 * Order travel in an Intent extra or a Bundle. Every field declared here is a Serializable type.
 */
package com.torterio.android.treeknow.ui.order.model;

import cn.bmob.v3.BmobObject;
import java.io.Serializable;

/**
 * An order of the user (Bmob table Order); status 0 pending payment, 1 delivery, 2 receive, 3 comment, 4 finished.
 */
public class Order extends BmobObject implements Serializable {

    private Integer id;
    private Integer uid;
    /**
     * Boxed, so an unset status is null and matches none of the listed codes. Nothing here limits
     * the value to 0 through 4 or checks the order of transitions.
     */
    private Integer status;
    private String no;
    /**
     * The name, desc and img fields describe the ordered item as copied onto the order, not as a
     * live link to a Goods row.
     */
    private String name;
    private String desc;
    private String img;
    private Integer amount;
    /**
     * Three prices are stored separately, and this class does not derive any one from the others,
     * so whoever fills the order must keep them consistent. Float rounding applies, so compare
     * them with a tolerance.
     */
    private Float goods_price;
    private Float price;
    private Float preferential_price;
    /**
     * Both payment fields are plain strings set from outside. They may be null on an order that
     * has no payment yet.
     */
    private String pay_name;
    private String pay_serial_number;
    /**
     * The receiver's name, phone and address are copied onto the order, so later changes elsewhere
     * do not alter them.
     */
    private String receiver_name;
    private String receiver_phone;
    private String receiver_address;
    private Long datetime;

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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getNo() {
        return no;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Float getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(Float goods_price) {
        this.goods_price = goods_price;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public Float getPreferential_price() {
        return preferential_price;
    }

    public void setPreferential_price(Float preferential_price) {
        this.preferential_price = preferential_price;
    }

    public String getPay_name() {
        return pay_name;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public String getPay_serial_number() {
        return pay_serial_number;
    }

    public void setPay_serial_number(String pay_serial_number) {
        this.pay_serial_number = pay_serial_number;
    }

    public String getReceiver_name() {
        return receiver_name;
    }

    public void setReceiver_name(String receiver_name) {
        this.receiver_name = receiver_name;
    }

    public String getReceiver_phone() {
        return receiver_phone;
    }

    public void setReceiver_phone(String receiver_phone) {
        this.receiver_phone = receiver_phone;
    }

    public String getReceiver_address() {
        return receiver_address;
    }

    public void setReceiver_address(String receiver_address) {
        this.receiver_address = receiver_address;
    }

    public Long getDatetime() {
        return datetime;
    }

    public void setDatetime(Long datetime) {
        this.datetime = datetime;
    }
}
