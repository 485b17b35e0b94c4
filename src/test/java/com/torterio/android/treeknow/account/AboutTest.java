/*
 * Covers the About screen and the service centre, each reached through SettingsActivity's click
 * handlers and then built from the intent the settings screen started. About must show the app's
 * version name and open three HTML pages. Its version check must either toast that the app is
 * current or, once a newer AppVersion row exists in the backend, show a dialog titled with that
 * version. The service-centre test checks which dialog button leads to a dial intent. Toasts are
 * reset before every test so a toast left by an earlier test cannot satisfy a wait.
 */
package com.torterio.android.treeknow.account;

import static com.torterio.android.treeknow.account.AccountTestSupport.awaitStarted;
import static com.torterio.android.treeknow.account.AccountTestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.settings.view.activity.AboutAppActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.ServiceCenterActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.SettingsActivity;
import com.torterio.android.treeknow.utils.AppUtils;

import cn.bmob.v3.BmobTransport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** About and the update check, service centre. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Before
    public void setUp() {
        Cloud.ensureUp();
        AccountTestSupport.clearToasts();
    }

    /** The settings screen's rows lead to About and the service centre. */
    private static <T extends Activity> T openFromSettings(Class<T> cls) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Only AboutAppActivity is matched; any other class goes through the service-centre row.
        // The handlers are passed null as the clicked view.
        if (cls == AboutAppActivity.class) {
            settings.onAboutAppClicked(null);
        } else {
            settings.onServiceCenterClicked(null);
        }
        // follow asserts that the started intent targets cls before building that activity from
        // it.
        return AccountTestSupport.follow(settings, cls);
    }

    @Test
    public void aboutShowsTheVersionAndItsPages() throws Exception {
        AboutAppActivity about = openFromSettings(AboutAppActivity.class);
        // The label is the version name from AppUtils with an "Android " prefix; version name 1.0
        // would read "Android 1.0".
        assertEquals("Android " + AppUtils.getVersionName(about),
                ((TextView) about.findViewById(R.id.activity_about_app_version)).getText().toString());

        about.onAboutUsClicked(null);
        // Each click starts one intent, and awaitStarted takes it off the queue. The next click's
        // intent is therefore the next one read.
        RegisterTest.assertPageOpens(awaitStarted(about), "html/about_us.html");
        about.onServiceAgreementClicked(null);
        RegisterTest.assertPageOpens(awaitStarted(about), "html/user_protocol.htm");
        about.onPrivacyPolicyClicked(null);
        // The privacy intent is kept so its title extra can be checked as well as its page.
        Intent privacy = awaitStarted(about);
        assertEquals(about.getString(R.string.label_privacy_policy), privacy.getStringExtra("title"));
        RegisterTest.assertPageOpens(privacy, "html/privacy_agreement.htm");
    }

    /** One test for both answers: the version table is shared by the whole test run. */
    @Test
    public void updateCheckAnswersLatestThenOffersANewerVersion() throws Exception {
        AboutAppActivity about = openFromSettings(AboutAppActivity.class);
        about.onVersionClicked(null);
        // Before any row is added, the check finds nothing newer and toasts that the version is
        // the latest.
        awaitToast(about, R.string.check_version_is_lastest);

        // Cleared so that the null-toast assertion below only sees what the second check shows.
        AccountTestSupport.clearToasts();
        // The readable 9.9.9 is stored with its numeric form 999999. The new row's objectId is
        // kept so the finally block can delete it.
        String row = Cloud.insert("AppVersion",
                "{\"version\":\"9.9.9\",\"version_i\":999999,\"update_log\":\"新功能\"}").getString("objectId");
        try {
            about.onVersionClicked(null);
            // Waits for an alert dialog whose title contains the new version string; a dialog with
            // any other title does not end the wait.
            Cloud.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                    return dialog != null && String.valueOf(shadowOf(dialog).getTitle()).contains("9.9.9");
                }
            });
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // A newer version is announced by the dialog alone, with no toast.
            assertNull(AccountTestSupport.toast());
        } finally {
            // Other tests open MainActivity, which checks for updates too.
            BmobTransport.call("DELETE", "/1/classes/AppVersion/" + row, null);
        }
    }

    @Test
    public void serviceCentreConfirmsThenDials() {
        ServiceCenterActivity centre = openFromSettings(ServiceCenterActivity.class);
        centre.onTelephoneClicked(null);
        // Tapping the phone row first shows an alert dialog instead of dialling straight away.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(centre.getString(R.string.service_telephone_dial_alert), shadowOf(dialog).getTitle().toString());

        // In this flow the positive button starts no activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(shadowOf(centre).getNextStartedActivity());

        centre.onTelephoneClicked(null);
        // The second tap shows another dialog, taken as the latest one. Its negative button is the
        // one that starts ACTION_DIAL with the service number as tel: data.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent dial = shadowOf(centre).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-00000000", dial.getDataString());
    }
}
