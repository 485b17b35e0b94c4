/*
 * Declares the single method a country code screen uses to receive the loaded list of CountryCode
 * entries.
 */
package com.torterio.android.treeknow.ui.register.view;

import com.torterio.android.treeknow.ui.register.model.CountryCode;

import java.util.List;

public interface ICounrtyCodesView {

    /**
     * 初始化数据
     * @param list
     */
    void setRecyclerViewData(List<CountryCode> list);
}
