/*
 * Service center screen whose telephone row asks for confirmation before handing a fixed number to
 * the phone dialer; the back arrow finishes it.
 */
package com.torterio.android.treeknow.ui.settings.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.ui.base.BaseActivity;
import com.torterio.android.treeknow.views.AlertDialog;

/**
 * @description 服务中心页面
 */
public class ServiceCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(Color.WHITE);
        setContentView(R.layout.activity_service_center);
        initViews();
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_service_center_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.label_service_center);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceCenterActivity.this.finish();
            }
        });
    }

    /**
     * Public View-parameter handler in the form an XML onClick attribute needs; nothing in this
     * class calls it.
     */
    public void onTelephoneClicked(View view) {
        // Final so the anonymous listener below can capture it.
        final String phoneNum = "010-00000000";
        // The positive button is labeled cancel and only dismisses; the negative button, labeled
        // ok, is the one that dials.
        AlertDialog.build(this)
                .setTitle(R.string.service_telephone_dial_alert)
                .setMessage(phoneNum)
                .setPositiveButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.ok_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call, so no CALL_PHONE permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + phoneNum));
                        startActivity(intent);
                    }
                })
                .create()
                .show();
    }
}
