package com.torterio.android.treeknow.views.index_bar.bean;

/**
 * An item of a list indexed by the first letter of its text's pinyin. The index tag ("A".."Z",
 * or "#" for anything else) is filled in by IndexBar.setSourceDatas.
 */
public abstract class BaseIndexPinyinBean {

    private String baseIndexTag;

    /**
     * The text whose pinyin gives the index letter.
     */
    public abstract String getTarget();

    public String getBaseIndexTag() {
        return baseIndexTag;
    }

    public void setBaseIndexTag(String baseIndexTag) {
        this.baseIndexTag = baseIndexTag;
    }
}
