/*
 * Holds one goods category as a plain bean with a getter and setter per field. It is switched on
 * or off by enabled and carries a preview of its goods in extra.
 */
package com.torterio.android.treeknow.ui.goods.model;

import cn.bmob.v3.BmobObject;

/**
 * A goods category (Bmob table GoodsCategory); extra is a JSON array of {id, name} goods shown on its card.
 */
public class GoodsCategory extends BmobObject {

    private Integer id;
    private String name;
    private String desc;
    private String img;
    /**
     * Boxed Boolean with three states: null, true and false. Code reading it must decide how to
     * treat null.
     */
    private Boolean enabled;
    /**
     * One string that must be parsed as JSON before use. Its ids and names are copies, and nothing
     * here keeps them in step with the Goods rows.
     */
    private String extra;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
