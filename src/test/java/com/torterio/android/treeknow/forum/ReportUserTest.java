/*
 * Walks the report flow from a poster's page. The report menu item opens the report screen, and
 * submitting with no reason chosen shows an error toast and writes nothing. Choosing the second
 * reason enables submit, a submit with extra text stores a ReportUser row, and accepting the
 * dialog that then shows finishes the screen.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.user.view.activity.ReportUserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ReportUserTest {

    /** No reason is refused; a chosen reason and text save a report row, then a tip closes the screen. */
    @Test
    public void reportAUser() {
        Cloud.ensureUp();
        // Adds part of nanoTime to vary the reported uid between runs; for example, nanoTime
        // ending in 12345 gives 712345, and the zero count below refers to that uid.
        final int uid = 700000 + (int) (System.nanoTime() % 100000);
        // from the start: a poster's page (feed head), then its report menu
        com.torterio.android.treeknow.ui.user.view.activity.UserDetailsActivity page = UserDetailsTest.open(uid, "poster");
        ((android.support.v7.widget.Toolbar) page.findViewById(R.id.activity_user_details_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_report, 0);
        final ReportUserActivity activity = (ReportUserActivity) ForumTesting.next(page, ReportUserActivity.class);
        Button submit = activity.findViewById(R.id.activity_report_user_submit);
        assertFalse(submit.isEnabled());
        // Called directly while the button is disabled; the handler must answer with the
        // choose-a-reason toast.
        activity.onSubmitClicked(submit);
        assertEquals(activity.getString(R.string.err_report_choose_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ForumTesting.count("ReportUser", "uid", uid));

        // The second reason is expected to be saved as type 2 in the row.
        activity.findViewById(R.id.activity_report_user_reason2).performClick();
        assertTrue(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.activity_report_user_extra)).setText("spam");
        submit.performClick();
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the latest dialog is a showing AlertDialog, which marks the end of
                // the submit.
                return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        JSONObject row = ForumTesting.row("ReportUser", "uid", uid);
        assertEquals(2, row.getIntValue("type"));
        assertEquals("spam", row.getString("extra"));
        assertFalse(row.getBooleanValue("solved"));

        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click so that finish() has happened before
        // isFinishing is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
