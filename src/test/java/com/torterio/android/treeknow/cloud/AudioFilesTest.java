/*
 * Runs the audio part of the cloud file manager end to end under Robolectric, with users, folders
 * and uploads kept in Cloud tables and CloudScreens helpers used for navigation, waiting and row
 * lookup. openAudioFolder walks from the launcher to the first audio folder, and openUpload goes
 * from that list to the upload screen through the RECORD_AUDIO request. Tests drive taps and touch
 * events, move the main looper's clock on for playback and recording, and check the MediaPlayer
 * shadow's state and the AudioFile and AudioFolder rows. Tests that play clips first set
 * ShadowMediaPlayer's info provider.
 */
package com.torterio.android.treeknow.cloud;

import static com.torterio.android.treeknow.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.AddAudioFileActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.AudioFileListActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/** Browse, play and delete audio (upload asks for the microphone); record or pick, then upload. */
@RunWith(RobolectricTestRunner.class)
public class AudioFilesTest {

    /** Launcher -> file manager -> audio page -> the first folder. */
    static AudioFileListActivity openAudioFolder() {
        // Page 1 of the pager is the audio page; idling lets its fragment attach before the folder
        // list is read.
        FileManagerActivity manager = openFileManager();
        ((ViewPager) manager.findViewById(R.id.activity_file_manager_viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        final RecyclerView folders = manager.findViewById(R.id.fragment_audio_folder_list);
        // Waits until the adapter holds more than one item before row 0 is tapped.
        await(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() > 1);
        row(folders, 0).findViewById(R.id.item_audio_folder_list_click).performClick();
        return follow(manager, AudioFileListActivity.class);
    }

    /** Upload: asks for RECORD_AUDIO, and the upload screen opens once it is granted. */
    static AddAudioFileActivity openUpload(AudioFileListActivity list) {
        // Row 0 of the file list is the add-file header, and tapping it asks for RECORD_AUDIO.
        row((RecyclerView) list.findViewById(R.id.activity_audio_file_list_list), 0).findViewById(R.id.item_add_file_header_click).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        Intent asked = shadowOf(list).getNextStartedActivity();
        // Before the grant, the upload screen must not have started: either nothing started or
        // some other component did.
        assertTrue(asked == null || asked.getComponent() == null
                || !AddAudioFileActivity.class.getName().equals(asked.getComponent().getClassName()));
        // The grant goes on the application shadow and the result is delivered by hand, since no
        // permission dialog runs here.
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        list.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        return follow(list, AddAudioFileActivity.class);
    }

    @Test
    public void audiosAreListedPlayedInlineAndDeleted() {
        User me = login("小蒋");
        final JSONObject folder = Cloud.insert("AudioFolder", "{\"uid\":" + me.getId() + ",\"name\":\"奶奶讲故事\",\"count\":2,\"datetime\":1}");
        String a0 = Cloud.upload(new byte[]{1}, "a0.m4a"), a1 = Cloud.upload(new byte[]{2}, "a1.m4a");
        JSONArray audios = JSON.parseArray("[{\"duration\":2000,\"uri\":\"" + a0 + "\"},{\"duration\":3600,\"uri\":\"" + a1 + "\"}]");
        // The audios column holds a JSON array as a string, so the array text is encoded once more
        // by toJSONString.
        final JSONObject file = Cloud.insert("AudioFile", "{\"uid\":" + me.getId() + ",\"fid\":" + folder.getIntValue("id")
                + ",\"desc\":\"小红帽\",\"audios\":" + JSON.toJSONString(audios.toJSONString()) + ",\"datetime\":1}");

        // the device's player knows every clip: 2 s long, ready at once
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AudioFileListActivity list = openAudioFolder();
        final RecyclerView files = list.findViewById(R.id.activity_audio_file_list_list);
        await(() -> files.getAdapter().getItemCount() == 3);
        // After the header at 0, position 1 is the single file row.
        View row = row(files, 1);
        assertEquals("小红帽", ((TextView) row.findViewById(R.id.item_audio_file_list_desc)).getText().toString());
        // The first clip's 2000 ms shows as "2s".
        assertEquals("2s", ((TextView) row.findViewById(R.id.item_audio_player_time)).getText().toString());

        row.findViewById(R.id.item_audio_player_click).performClick();
        ShadowLooper.idleMainLooper();
        // The player is read by reflection from the mAudioPlayerManager field and its mPlayer
        // field, so renaming either breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(list, "mAudioPlayerManager"), "mPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Playback starts with the first clip, a0, at the URL HttpManager resolves for it.
        assertEquals(DataSource.toDataSource(HttpManager.resolveUrl(a0)), shadowOf(player).getDataSource());

        // rebinding the rows for the edit mode goes on with the clip; a refresh stops it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.onFileManagerClicked(list.findViewById(R.id.activity_audio_file_list_manage));
        row(files, 1);
        ShadowLooper.idleMainLooper();
        // A position of at least 1000 ms means entering edit mode neither restarted nor stopped
        // the clip.
        assertTrue(player.getCurrentPosition() >= 1000);
        // A pull-to-refresh must reset the player to IDLE.
        Cloud.pull((SwipeRefreshLayout) list.findViewById(R.id.activity_audio_file_list_refresh));
        await(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.IDLE);

        // Deleting on the file row removes the first clip: the row keeps only a1, and the folder
        // count drops from 2 to 1.
        row(files, 1).findViewById(R.id.item_audio_player_delete).performClick();
        await(() -> JSON.parseArray(rowWhere("AudioFile", "objectId", file.getString("objectId")).getString("audios")).size() == 1);
        assertEquals(a1, JSON.parseArray(rowWhere("AudioFile", "objectId", file.getString("objectId"))
                .getString("audios")).getJSONObject(0).getString("uri"));
        await(() -> rowWhere("AudioFolder", "objectId", folder.getString("objectId")).getIntValue("count") == 1);
    }

    @Test
    public void aRecordingAndAPickedAudioAreUploaded() throws Exception {
        // Installed before the upload screen opens, since the local pick below hands it a
        // PickedFiles URI.
        PickedFiles.install();
        User me = login("小沈");
        final JSONObject folder = Cloud.insert("AudioFolder", "{\"uid\":" + me.getId() + ",\"name\":\"唱歌\",\"count\":0,\"datetime\":1}");
        // Adding the user id makes the description unique, so rowWhere by desc finds this test's
        // file.
        final String desc = "生日歌" + me.getId();
        AudioFileListActivity list = openAudioFolder();
        final AddAudioFileActivity add = openUpload(list);

        // nothing selected: refused
        final Toolbar toolbar = add.findViewById(R.id.activity_add_audio_toolbar);
        // Uploading with no clip must be refused with err_upload_file_null.
        toolbar.getMenu().performIdentifierAction(R.id.menu_upload, 0);
        assertEquals(add.getString(R.string.err_upload_file_null), ShadowToast.getTextOfLatestToast());

        // hold to record for 2.5 s
        final View record = add.findViewById(R.id.activity_add_audio_record);
        // The record button is enabled only later, so it is awaited before the touch.
        await(record::isEnabled);
        // ACTION_DOWN starts recording and selects the button; 2500 ms of looper time pass before
        // ACTION_UP, which gives the clip its expected 2500 ms length.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(record.isSelected());
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        final RecyclerView picked = add.findViewById(R.id.activity_add_audio_list);
        await(() -> picked.getAdapter().getItemCount() == 1);

        // and pick a local one: a copy of the recording
        File recorded = new File(add.getExternalCacheDir(), "record");
        File local = new File(add.getFilesDir(), "song.m4a");
        copy(recorded.listFiles()[0], local);
        add.findViewById(R.id.activity_add_audio_local).performClick();
        Intent pick = nextStarted(add);
        assertEquals("audio/*", pick.getType());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedFiles.uriOf(local)));
        assertEquals(2, picked.getAdapter().getItemCount());

        ((EditText) add.findViewById(R.id.activity_add_audio_input)).setText(desc);
        toolbar.getMenu().performIdentifierAction(R.id.menu_upload, 0);
        await(() -> rowWhere("AudioFile", "desc", desc) != null
                && rowWhere("AudioFolder", "objectId", folder.getString("objectId")).getIntValue("count") == 2);
        // Both stored durations must be within 50 ms of 2500, the recording and its copy alike.
        JSONArray audios = JSON.parseArray(rowWhere("AudioFile", "desc", desc).getString("audios"));
        assertEquals(2, audios.size());
        for (int i = 0; i < 2; i++) {
            long duration = audios.getJSONObject(i).getLongValue("duration");
            assertTrue("duration " + duration, Math.abs(duration - 2500) <= 50);
        }
        final RecyclerView files = list.findViewById(R.id.activity_audio_file_list_list);
        // The new file shows up in the list screen left behind, which grows to three items.
        await(() -> files.getAdapter().getItemCount() == 3);
    }

    @Test
    public void holdingPastTheTotalLengthJoinsTheRecordingOnce() throws Exception {
        User me = login("小韩");
        Cloud.insert("AudioFolder", "{\"uid\":" + me.getId() + ",\"name\":\"广播\",\"count\":0,\"datetime\":1}");
        AddAudioFileActivity add = openUpload(openAudioFolder());

        // held past the 60 s total, then lifted
        final View record = add.findViewById(R.id.activity_add_audio_record);
        await(record::isEnabled);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 61 s of looper time passes the 60 s total, so the total-length toast appears while the
        // button is still held.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("已达到拍摄总时长", ShadowToast.getTextOfLatestToast());
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        final RecyclerView picked = add.findViewById(R.id.activity_add_audio_list);
        await(() -> picked.getAdapter().getItemCount() >= 1);
        // After the lift, about two seconds of real time with the looper idled every 100 ms give
        // any second join time to run. A single clip and the unchanged toast then show the join
        // happened once.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // one join: one clip and no failed second join
        assertEquals(1, picked.getAdapter().getItemCount());
        assertEquals("已达到拍摄总时长", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAClipStopsTheOneThatPlays() {
        User me = login("小秦");
        Cloud.insert("AudioFolder", "{\"uid\":" + me.getId() + ",\"name\":\"留言\",\"count\":0,\"datetime\":1}");
        // Each clip reports 2000 ms and no prepare delay, so the recordings can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        AddAudioFileActivity add = openUpload(openAudioFolder());

        // two recordings of 1 s
        final View record = add.findViewById(R.id.activity_add_audio_record);
        final RecyclerView picked = add.findViewById(R.id.activity_add_audio_list);
        // Each pass awaits the button, holds it for one second, then waits for the list to reach n
        // clips, so the second recording starts only after the first is listed.
        for (int i = 1; i <= 2; i++) {
            final int n = i;
            await(record::isEnabled);
            record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
            await(() -> picked.getAdapter().getItemCount() == n);
        }

        // the older one plays, the newer one is deleted
        row(picked, 1).findViewById(R.id.item_audio_player_click).performClick();
        // Laying out again lets the row rebind after the click before the looper runs.
        row(picked, 1);
        ShadowLooper.idleMainLooper();
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(add, "mAudioPlayerManager"), "mPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Deleting the other row must leave one child and still stop the playing player.
        row(picked, 0).findViewById(R.id.item_audio_player_delete).performClick();
        assertEquals(1, childCount(picked));
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
    }

    @Test
    public void anAudioGoneBeforeUploadFailsTheBatchOnce() throws Exception {
        PickedFiles.install();
        User me = login("小蒋");
        final JSONObject folder = Cloud.insert("AudioFolder", "{\"uid\":" + me.getId() + ",\"name\":\"童谣\",\"count\":0,\"datetime\":1}");
        final AddAudioFileActivity add = openUpload(openAudioFolder());

        // the first audio is large, so it is still going up when the second, removed from the
        // device after it was picked, fails
        File[] audios = {new File(add.getFilesDir(), "large.m4a"), new File(add.getFilesDir(), "removed.m4a")};
        for (int i = 0; i < 2; i++) {
            FileOutputStream out = new FileOutputStream(audios[i]);
            // 32 << 20 gives 32 MiB for the first file; 2 << 10 gives 2 KiB for the second.
            out.write(new byte[i == 0 ? 32 << 20 : 2 << 10]);
            out.close();
            add.findViewById(R.id.activity_add_audio_local).performClick();
            shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(PickedFiles.uriOf(audios[i])));
        }
        // The file is removed only after it was picked, so the failure comes during upload, not
        // when picking.
        audios[1].delete();
        // Taking the toast count before the upload lets the check see exactly one new toast.
        int toasts = ShadowToast.shownToastCount();
        ((Toolbar) add.findViewById(R.id.activity_add_audio_toolbar)).getMenu().performIdentifierAction(R.id.menu_upload, 0);

        // the large audio's upload ends too; the batch stays failed and is reported once
        final long settled = System.currentTimeMillis() + 3000;
        await(() -> System.currentTimeMillis() > settled);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // A failed batch keeps the screen open, writes no AudioFile row for this user, and leaves
        // the folder count at 0.
        assertEquals(false, add.isFinishing());
        assertEquals(null, rowWhere("AudioFile", "uid", me.getId()));
        assertEquals(0, rowWhere("AudioFolder", "objectId", folder.getString("objectId")).getIntValue("count"));
    }

    /**
     * Copies in 8 KiB chunks until read returns -1, then closes both streams.
     */
    static void copy(File from, File to) throws Exception {
        FileInputStream in = new FileInputStream(from);
        FileOutputStream out = new FileOutputStream(to);
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
    }
}
