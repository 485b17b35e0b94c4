/*
 * Plain bean for one hot search keyword: a numeric id and a display name, each with a getter and
 * setter. Either may be null until set.
 */
package com.torterio.android.treeknow.ui.forum.model;

import cn.bmob.v3.BmobObject;

/**
 * A hot search keyword (Bmob table ArticleHotSpot).
 */
public class ArticleHotSpot extends BmobObject {
    private Integer id;
    private String name;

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
}
