/*
 * Drives the home tab against the cloud backend to check the spirit skin. It covers the failure
 * panel and its retry when no skin can be fetched, the unpacked skin and the GIF spirit once one
 * can be fetched, and when a stored skin is reused or fetched again. Each test uploads a zip built
 * by HomeFlow.skinZip, points the first SpiritSkin row at it through updateSkinRow, starts the
 * main screen and waits with Cloud.await for the views to settle. All tests share the SpiritSkin
 * table, so a row one test leaves is the row the next one finds.
 */
package com.torterio.android.treeknow.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.prefs.AppPref;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.home.model.SpiritSkin;
import com.torterio.android.treeknow.ui.home.view.fragment.HomeFragment;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;
import pl.droidsonroids.gif.GifDrawable;

/** The home tab downloads the spirit skin, shows the spirit, and offers a retry on failure. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the failure panel needs the table still empty
public class HomeSpiritTest {

    /**
     * Runs before every test, ahead of any upload, insert or activity start in it.
     */
    @Before
    public void setUp() {
        Cloud.ensureUp();
    }

    @Test
    public void homeTabShowsTheFailurePanelUntilASkinCanBeDownloadedThenTheSpirit() throws Exception {
        // The zip is uploaded first, whatever the table holds, so its URL is ready to be stored in
        // a row later in the test.
        String goodUrl = Cloud.upload(HomeFlow.skinZip("spirit1.gif", "spirit2.gif"), "spirit_skin.zip");
        JSONArray rows = Cloud.rows("SpiritSkin");
        // Read before the app starts: an empty table gives the home tab nothing to fetch, and only
        // then is the failure path walked; with a row present the test goes straight to waiting
        // for the spirit.
        boolean noRow = rows.isEmpty();

        MainActivity main = HomeFlow.startMain();
        View root = HomeFlow.fragment(main, HomeFragment.class).getView();
        final View failure = root.findViewById(R.id.fragment_home_failure_panel);
        final ImageView spirit = (ImageView) root.findViewById(R.id.fragment_home_spirit);

        if (noRow) {
            // no SpiritSkin row: the failure panel
            Cloud.await(() -> failure.getVisibility() == View.VISIBLE);
            // While the failure panel shows, the update panel must stay hidden.
            assertEquals(View.GONE, root.findViewById(R.id.fragment_home_update_panel).getVisibility());

            // a row whose file is missing: the retry fails again
            Cloud.insert("SpiritSkin", "{\"version_code\":1,\"file_size\":10,\"skin_package\":"
                    + "{\"filename\":\"spirit_skin.zip\",\"url\":\"" + goodUrl + "-missing\"}}");
            // A click on the panel is the retry: the panel hides at once and shows again when the
            // download of the "-missing" URL fails.
            failure.performClick();
            assertEquals(View.GONE, failure.getVisibility());
            Cloud.await(() -> failure.getVisibility() == View.VISIBLE);

            // the file is put in place: the retry shows the spirit
            pointSkinRowAt(Cloud.rows("SpiritSkin").getJSONObject(0).getString("objectId"), goodUrl);
            // The same row now points at the uploaded zip, so this retry can succeed.
            failure.performClick();
        }
        // Both paths end here: the spirit is visible and the failure panel is gone.
        Cloud.await(() -> spirit.getVisibility() == View.VISIBLE
                && failure.getVisibility() == View.GONE);
        // The zip entries are named spirit_skin/..., so they are unpacked into the external files
        // folder of that name.
        File skinDir = main.getExternalFilesDir("spirit_skin");
        assertTrue(new File(skinDir, "config.json").isFile());
        assertTrue(new File(skinDir, "spirit1.gif").isFile());
        // The tree hole panel is shown together with the spirit.
        assertEquals(View.VISIBLE, root.findViewById(R.id.fragment_home_tree_hole_panel).getVisibility());

        // the spirit plays a GIF three times, then shows the static spirit; each pick of no
        // animation (one in three with two GIFs) first keeps the static spirit for 5 s more
        Cloud.await(() -> spirit.getDrawable() instanceof GifDrawable, 90000);
        // The HomeFlow GIF has two 100 ms frames, so three plays take about 600 ms; after 700 ms
        // of idle main looper the last play is over and the drawable must no longer be a
        // GifDrawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(!(spirit.getDrawable() instanceof GifDrawable));
    }

    @Test
    public void storedSkinIsKeptUntilTheRowHasANewerVersion() throws Exception {
        // Each test packs a GIF name of its own, and whatever row exists is repointed at this
        // upload.
        String url = Cloud.upload(HomeFlow.skinZip("spirit3.gif"), "spirit_skin.zip");
        // A row is created only when the table is empty; it has version 1 and no package until
        // updateSkinRow gives it this zip.
        if (Cloud.rows("SpiritSkin").isEmpty()) {
            Cloud.insert("SpiritSkin", "{\"version_code\":1,\"file_size\":10}");
        }
        JSONObject row = Cloud.rows("SpiritSkin").getJSONObject(0);
        // This is the version the app must store in AppPref after its first download.
        int version = row.getIntValue("version_code");
        updateSkinRow(row.getString("objectId"), url, null);

        MainActivity first = HomeFlow.startMain();
        awaitSpirit(first);
        AppPref pref = new AppPref(first);
        assertEquals(version, pref.getSpiritSkinVersion());
        File config = new File(first.getExternalFilesDir("spirit_skin"), "config.json");
        // The config file's modification time marks the download; a new download rewrites it.
        long downloaded = config.lastModified();

        // the same version: the stored skin shows, nothing is downloaded
        Thread.sleep(1100);
        // The pause of just over a second keeps a rewrite from getting the same whole-second
        // lastModified, so an unchanged time means no download happened.
        awaitSpirit(HomeFlow.startMain());
        assertEquals(downloaded, config.lastModified());

        // a newer version: downloaded again
        updateSkinRow(row.getString("objectId"), null, version + 1);
        // Only version_code changes and the URL stays the same, so a download here comes from the
        // stored version being lower.
        awaitSpirit(HomeFlow.startMain());
        // The pref is awaited rather than asserted right away.
        Cloud.await(() -> pref.getSpiritSkinVersion() == version + 1);
        assertTrue(config.lastModified() > downloaded);
    }

    @Test
    public void storedSkinWithAnEmptyConfigIsDownloadedAgain() throws Exception {
        String url = Cloud.upload(HomeFlow.skinZip("spirit4.gif"), "spirit_skin.zip");
        if (Cloud.rows("SpiritSkin").isEmpty()) {
            Cloud.insert("SpiritSkin", "{\"version_code\":1,\"file_size\":10}");
        }
        // The existing or new row is pointed at this test's zip before the first start.
        updateSkinRow(Cloud.rows("SpiritSkin").getJSONObject(0).getString("objectId"), url, null);
        MainActivity first = HomeFlow.startMain();
        awaitSpirit(first);

        // an interrupted unzip left config.json empty: the next start fetches the skin again
        File config = new File(first.getExternalFilesDir("spirit_skin"), "config.json");
        // Opening a FileOutputStream and closing it without writing truncates config.json to zero
        // bytes, while the stored version stays the same.
        new FileOutputStream(config).close();
        awaitSpirit(HomeFlow.startMain());
        // A non-empty config shows the skin was fetched and unpacked again, even though the
        // version matched.
        assertTrue(config.length() > 0);
    }

    /**
     * Checks visibility only; the drawable is not inspected here.
     */
    private static void awaitSpirit(MainActivity main) {
        final View spirit = HomeFlow.fragment(main, HomeFragment.class).getView().findViewById(R.id.fragment_home_spirit);
        Cloud.await(() -> spirit.getVisibility() == View.VISIBLE);
    }

    /**
     * Repoints the package only: a null version leaves version_code as it is.
     */
    private static void pointSkinRowAt(String objectId, String url) {
        updateSkinRow(objectId, url, null);
    }

    /** Changes the row's package file or version (null: unchanged), as the maker of the skin would. */
    private static void updateSkinRow(String objectId, String url, Integer version) {
        // A new SpiritSkin holds only the fields to change; everything else stays null.
        SpiritSkin skin = new SpiritSkin();
        skin.version_code = version;
        if (url != null) {
            // The BmobFile keeps the same filename the uploads use, with the URL returned by
            // Cloud.upload.
            skin.skin_package = new BmobFile();
            skin.skin_package.setFilename("spirit_skin.zip");
            skin.skin_package.setUrl(url);
        }
        // A one-element array lets the anonymous listener raise a flag that this method can read.
        final boolean[] done = {false};
        skin.update(objectId, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                // The callback asserts that the update came back without an error before it raises
                // the flag.
                assertEquals(null, e);
                done[0] = true;
            }
        });
        // Returns only after the callback has run, so the next step sees the updated row.
        Cloud.await(() -> done[0]);
    }
}
