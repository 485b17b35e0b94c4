/*
 * Loads the country code list through CountryCodeData and hands it to the view in one synchronous
 * step. getCountryCodes reads the resource on the calling thread and calls setRecyclerViewData
 * before it returns, so the view must already be able to take data when it calls in.
 */
package com.torterio.android.treeknow.ui.register.presenter;

import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BasePresenter;
import com.torterio.android.treeknow.ui.register.data.CountryCodeData;
import com.torterio.android.treeknow.ui.register.model.CountryCode;
import com.torterio.android.treeknow.ui.register.view.ICounrtyCodesView;

import java.util.List;

public class CountryCodePresenter implements BasePresenter {

    private ICounrtyCodesView mView;
    private CountryCodeData mCountryCodeData;

    public CountryCodePresenter(ICounrtyCodesView view, ActivityFragmentActive active) {
        this.mView = view;
        mCountryCodeData = new CountryCodeData(active);
    }

    public void getCountryCodes(){
        List<CountryCode> countryCode = mCountryCodeData.getCountryCode();
        mView.setRecyclerViewData(countryCode);
    }
}
