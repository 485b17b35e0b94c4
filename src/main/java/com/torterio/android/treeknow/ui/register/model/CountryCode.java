/*
 * Holds one country's display name and dialing code, and returns the name as the target text of
 * its BaseIndexPinyinBean base type.
 */
package com.torterio.android.treeknow.ui.register.model;

import com.torterio.android.treeknow.views.index_bar.bean.BaseIndexPinyinBean;

public class CountryCode extends BaseIndexPinyinBean {

    public String name;
    public String code;

    @Override
    public String getTarget() {
        return name;
    }
}
