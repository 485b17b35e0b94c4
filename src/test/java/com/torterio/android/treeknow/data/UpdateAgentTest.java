/*
 * Checks the status that BmobUpdateAgent reports and whether it shows an update dialog, against a
 * CloudServer that this test starts on a port of its own. The check helper registers a listener,
 * starts the check and waits for a status. The test sets the property first, then starts the
 * server, then inserts rows into BmobUpdateAgent.TABLE. tearDown clears the listener, stops the
 * server and restores the property.
 */
package com.torterio.android.treeknow.data;

import android.app.Activity;
import android.app.AlertDialog;

import com.torterio.android.treeknow.testing.Cloud;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;
import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** BmobUpdateAgent against a cloud stand-in of its own (the shared one keeps no AppVersion rows). */
@RunWith(RobolectricTestRunner.class)
public class UpdateAgentTest {

    /**
     * Read when the instance is created, before the test changes the property, so tearDown can put
     * it back.
     */
    private final String mSaved = System.getProperty("treeknow.server");
    private CloudServer mServer;

    @After
    public void tearDown() {
        // The listener is held statically by BmobUpdateAgent; clearing it stops a later test from
        // writing into this test's status array.
        BmobUpdateAgent.setUpdateListener(null);
        if (mServer != null) {
            mServer.stop();
        }
        // System.setProperty rejects a null value, so a property that was unset must be cleared
        // instead.
        if (mSaved == null) {
            System.clearProperty("treeknow.server");
        } else {
            System.setProperty("treeknow.server", mSaved);
        }
    }

    private int check(Activity activity) {
        // 99 means no callback yet; the one-element array lets the anonymous listener hand back
        // the status.
        final int[] status = {99};
        BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {
            @Override
            public void onUpdateReturned(int s, UpdateResponse response) {
                status[0] = s;
            }
        });
        BmobUpdateAgent.update(activity);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return status[0] != 99;
            }
        });
        return status[0];
    }

    @Test
    public void newerVersionRowIsReportedAndOffered() throws Exception {
        String url = "http://127.0.0.1:" + Cloud.freePort();
        System.setProperty("treeknow.server", url);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing listens on this port yet, so the agent is expected to report -1.
        assertEquals(-1, check(activity));

        mServer = new CloudServer(url);
        mServer.start();
        assertEquals(1, check(activity));
        Map<String, Object> same = new HashMap<>();
        same.put("version_i", 1);
        mServer.store.insert(BmobUpdateAgent.TABLE, same);
        // A row with version_i 1 changes nothing: status stays 1 and no dialog appears.
        assertEquals(1, check(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        Map<String, Object> newer = new HashMap<>();
        newer.put("version_i", 2);
        newer.put("version", "1.1");
        newer.put("update_log", "修复问题");
        mServer.store.insert(BmobUpdateAgent.TABLE, newer);
        // The row with version_i 2 yields status 0, and the dialog's message is that row's
        // update_log.
        assertEquals(0, check(activity));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("修复问题", org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }
}
