/*
 * Shows the activity_family_hole layout on top of BaseActivity, adding no state, views or behavior
 * of its own.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.os.Bundle;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;

public class FamilyHoleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_hole);
    }
}
