/*
 * Index item for a friend's name. getTarget returns the string given to the constructor unchanged,
 * null included, to the BaseIndexPinyinBean logic.
 */
package com.torterio.android.treeknow.ui.forum.model;

import com.torterio.android.treeknow.views.index_bar.bean.BaseIndexPinyinBean;

/**
 * 好友名称拼音索引项
 *
 */
public class FriendPinyinBean
        extends BaseIndexPinyinBean {
    private String name;

    public FriendPinyinBean(String name) {
        this.name = name;
    }

    @Override
    public String getTarget() {
        return name;
    }

}
