/*
 * Builds CountryCode objects from the country_codes string array of the active context, taking the
 * text before the first plus sign as the name and the text after it as the code.
 */
package com.torterio.android.treeknow.ui.register.data;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.register.model.CountryCode;

import java.util.ArrayList;
import java.util.List;

public class CountryCodeData {

    private ActivityFragmentActive mActive;

    public CountryCodeData(ActivityFragmentActive active) {
        this.mActive = active;
    }

    public List<CountryCode> getCountryCode() {
        List<CountryCode> countryCodes = new ArrayList<>();
        String[] strings = mActive.getContext().getResources().getStringArray(R.array.country_codes);
        for (String item : strings) {
            CountryCode cc = new CountryCode();
            // Each entry needs a '+' with text after it, or split[1] throws
            // ArrayIndexOutOfBoundsException. Example: "A+1" gives name "A" and code "1", and any
            // text after a second '+' is dropped.
            String[] split = item.split("\\+");
            cc.name = split[0];
            cc.code = split[1];
            countryCodes.add(cc);
        }
        return countryCodes;
    }
}
