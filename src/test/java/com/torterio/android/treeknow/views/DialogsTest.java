package com.torterio.android.treeknow.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DialogsTest {

    private int mWhich = -99;
    private int mReloads;
    private String mEvents = "";

    @Test
    public void buttonClosesTheDialogAndTellsTheListenerWhichButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AlertDialog dialog = AlertDialog.build(activity).setTitle("t").setMessage("m")
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        mWhich = which;
                        // callers cast to the platform type and may show the dialog again
                        ((android.app.AlertDialog) d).show();
                    }
                })
                .setNegativeButton("no", null)
                .show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_POSITIVE, mWhich);
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void actionSheetReportsTheChosenButton() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle(com.torterio.android.treeknow.R.string.permission_cancel)
                .setOtherButtonTitles("相册", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        mEvents += " dismiss:" + isCancel;
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        mEvents += " click:" + index;
                    }
                })
                .show();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup sheet = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, sheet.getChildCount());
        sheet.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(" click:1 dismiss:false", mEvents);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadViewHidesOnNormalAndRetriesOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadView loadView = new LoadView(activity);
        loadView.setReloadClickedListener(new LoadView.OnReloadClickedListener() {
            @Override
            public void onReloadClicked() {
                mReloads++;
            }
        });
        loadView.setStatus(LoadView.LoadStatus.Request_Failure, "服务器错误");
        assertEquals(View.VISIBLE, loadView.getVisibility());
        android.widget.TextView message = loadView.findViewById(com.torterio.android.treeknow.R.id.layout_load_view_message);
        assertTrue(message.getText().toString().startsWith("服务器错误"));
        message.performClick();
        assertEquals(1, mReloads);
        assertEquals(View.GONE, message.getVisibility());

        loadView.setStatus(LoadView.LoadStatus.Normal);
        assertEquals(View.GONE, loadView.getVisibility());
    }
}
