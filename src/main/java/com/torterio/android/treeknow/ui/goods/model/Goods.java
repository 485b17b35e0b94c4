/*
 * Holds one sellable item as a plain bean whose getters and setters only store and return each
 * field. It links to its category through cid and stores the cover's pixel size next to its URL.
 */
package com.torterio.android.treeknow.ui.goods.model;

import cn.bmob.v3.BmobObject;

/**
 * A goods item of a category (Bmob table Goods).
 */
public class Goods extends BmobObject {

    private Integer id;
    /**
     * Holds a GoodsCategory's integer id, which is the same type as that class's id field.
     */
    private Integer cid;
    private String name;
    private String desc;
    private String cover;
    /**
     * Together with cover_height, this gives the cover's aspect ratio. For a cover of 600 by 400,
     * a view 300 wide needs 300 * 400 / 600 = 200 in height. Both values are boxed and may be
     * null, and a width of 0 would divide by zero.
     */
    private Integer cover_width;
    private Integer cover_height;
    /**
     * Float is binary floating point, so a value such as 0.1 is not exact, and a sum of several
     * prices can show rounding error.
     */
    private Float solid_price;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getCid() {
        return cid;
    }

    public void setCid(Integer cid) {
        this.cid = cid;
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getCover_width() {
        return cover_width;
    }

    public void setCover_width(Integer cover_width) {
        this.cover_width = cover_width;
    }

    public Integer getCover_height() {
        return cover_height;
    }

    public void setCover_height(Integer cover_height) {
        this.cover_height = cover_height;
    }

    public Float getSolid_price() {
        return solid_price;
    }

    public void setSolid_price(Float solid_price) {
        this.solid_price = solid_price;
    }
}
