/*
 * Shows the activity_family_genealogy layout on a plain platform Activity, with no state or
 * behavior of its own.
 */
package com.torterio.android.treeknow.ui.family.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torterio.android.treeknow.R;

public class FamilyGenealogyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_genealogy);
    }
}
