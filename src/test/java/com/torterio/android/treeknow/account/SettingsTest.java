/*
 * Checks the settings screen under Robolectric: the cache-size label and its clearing, the rows
 * that open the account, about and service-center screens, logout, and the path from the Mine tab
 * to settings. setUp clears the UserManager user before each test, so a test that needs a login
 * sets its own. With no user set, the logout row is expected to be hidden.
 */
package com.torterio.android.treeknow.account;

import static com.torterio.android.treeknow.account.AccountTestSupport.awaitStarted;
import static com.torterio.android.treeknow.account.AccountTestSupport.insertUser;
import static com.torterio.android.treeknow.account.AccountTestSupport.newPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.settings.view.activity.AboutAppActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.AccountActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.ServiceCenterActivity;
import com.torterio.android.treeknow.ui.settings.view.activity.SettingsActivity;
import com.torterio.android.treeknow.views.XFragmentTabHost;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.mine.event.UserStatusEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Settings: cache, rows, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Cloud.ensureUp();
        // UserManager is reached through getInstance, so a user left there by another test would
        // change what settings shows.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(null);
        AccountTestSupport.clearToasts();
    }

    @Test
    public void settingsShowsAndClearsTheCacheAndLogsOut() throws Exception {
        // insertUser writes the backend row, and its JSON becomes the User that is logged in on
        // the device.
        User user = insertUser(newPhone(), null, "abc12345").toJavaObject(User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        // A 2048-byte file in the external cache dir is what the size label is expected to report.
        final File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "user_head.jpg");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[2048]);
        out.close();

        final SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        final TextView size = (TextView) settings.findViewById(R.id.activity_settings_cache_size);
        // Formatter gives the same locale text the screen would show, so the check does not
        // hard-code a unit.
        final String shown = Formatter.formatFileSize(settings, 2048);
        // The label may not be set at once, so Cloud.await polls until it matches.
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.equals(size.getText().toString());
            }
        });
        assertEquals(shown, size.getText().toString());

        settings.onCleanCacheClicked(null);
        // Waits for both the file to be gone and the label to change; the label must then read as
        // zero bytes.
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !cached.exists() && !shown.equals(size.getText().toString());
            }
        });
        assertFalse(cached.exists());
        assertEquals(Formatter.formatFileSize(settings, 0), size.getText().toString());

        // Each row starts one activity, and awaitStarted returns the next started intent, so the
        // checks follow click order.
        settings.onAccountClicked(null);
        assertEquals(AccountActivity.class.getName(), awaitStarted(settings).getComponent().getClassName());
        settings.onAboutAppClicked(null);
        assertEquals(AboutAppActivity.class.getName(), awaitStarted(settings).getComponent().getClassName());
        settings.onServiceCenterClicked(null);
        assertEquals(ServiceCenterActivity.class.getName(), awaitStarted(settings).getComponent().getClassName());

        // Events is registered only around the logout click and unregistered in finally, so it
        // cannot receive posts from later tests.
        AccountTestSupport.Events events = new AccountTestSupport.Events();
        EventBus.getDefault().register(events);
        try {
            settings.findViewById(R.id.activity_settings_logout).performClick();
        } finally {
            EventBus.getDefault().unregister(events);
        }
        assertNull(UserManager.getInstance(settings).getUser());
        // Logout must clear the user, post SINGAL_LOGOUT as the first signal, and finish settings.
        assertEquals(UserStatusEvent.SINGAL_LOGOUT, (int) events.signals.get(0));
        assertTrue(settings.isFinishing());
    }

    /** Settings from the start: the Mine tab's settings row opens the settings screen. */
    @Test
    public void mineTabSettingsRowOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((XFragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine");
        AccountTestSupport.idle();
        main.findViewById(R.id.fragment_mine_settings).performClick();
        Intent intent = awaitStarted(main);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is built from the intent the Mine tab started. Since setUp left no
        // user, its logout row must be GONE.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.activity_settings_logout).getVisibility());
    }

}
