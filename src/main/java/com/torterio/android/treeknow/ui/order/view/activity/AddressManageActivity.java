/*
 * Shows the address management layout; it only inflates activity_address_manage and adds no
 * behavior beyond BaseActivity.
 */
package com.torterio.android.treeknow.ui.order.view.activity;

import android.os.Bundle;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;

public class AddressManageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manage);
    }


}
