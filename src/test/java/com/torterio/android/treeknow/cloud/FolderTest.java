/*
 * Robolectric tests drive the cloud file manager against the Cloud test backend: each test seeds
 * folder and file rows with Cloud.insert, logs a user in, opens FileManagerActivity, then taps
 * views and checks both what the RecyclerViews show and what rows are stored. The screens load
 * asynchronously, so every check is preceded by an await poll, and ShadowLooper.idleMainLooper
 * runs after tab switches and popup clicks so the work they post on the main thread is done.
 * folder builds the seed rows, pageOnward proves a list appends exactly one row when its footer is
 * shown, and chooseMenuItem with findList picks an entry from a row's popup menu.
 */
package com.torterio.android.treeknow.cloud;

import static com.torterio.android.treeknow.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.AudioFileListActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.VideoFileListActivity;
import com.torterio.android.treeknow.ui.game.view.activity.SelectTreeActivity;
import com.torterio.android.treeknow.ui.home.view.activity.MyTreeHoleActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** Browse my folders, create folders, rename and delete a folder. */
@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    /**
     * Inserts one folder row into `table`, owned by `uid`, with the given name and file count,
     * stamped with the current time in milliseconds; the returned row's id and objectId are what
     * later intents and lookups are compared against.
     */
    static JSONObject folder(String table, int uid, String name, int count) {
        return Cloud.insert(table, "{\"uid\":" + uid + ",\"name\":\"" + name + "\",\"count\":" + count
                + ",\"datetime\":" + System.currentTimeMillis() + "}");
    }

    @Test
    public void myFoldersOfEachKindAreListedPagedAndOpen() {
        // The other user's folder is seeded while that user is logged in; logging in again right
        // after makes the second user the one the screens act for.
        User other = login("邻居");
        folder("VideoFolder", other.getId(), "别人的", 0);
        User me = login("小林");
        // Twenty-two folders with counts 1 to 22, so the newest, "视频22", is expected at the top.
        for (int i = 1; i <= 22; i++) {
            folder("VideoFolder", me.getId(), "视频" + i, i);
        }
        JSONObject audio = folder("AudioFolder", me.getId(), "家里的声音", 3);

        FileManagerActivity manager = openFileManager();
        final RecyclerView videos = manager.findViewById(R.id.fragment_video_folder_list);
        // 21 items are a first page of twenty folders plus the footer row; the two oldest folders
        // are not loaded yet.
        await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 21);
        TextView name = row(videos, 0).findViewById(R.id.item_video_folder_list_name);
        assertEquals("视频22", name.getText().toString());
        // the footer asks for the next page: the two oldest, and nothing of the other user
        videos.scrollToPosition(20);
        // Binding the footer row at position 20 is what asks for the next page.
        row(videos, 20);
        // 23 is all 22 folders plus the footer; the other user's folder would have made it 24.
        await(() -> videos.getAdapter().getItemCount() == 23);

        ((ViewPager) manager.findViewById(R.id.activity_file_manager_viewpager)).setCurrentItem(1);
        // Lets the fragment for the audio tab settle before its list is looked up.
        ShadowLooper.idleMainLooper();
        final RecyclerView audios = manager.findViewById(R.id.fragment_audio_folder_list);
        // 2 is the single audio folder plus the footer.
        await(() -> audios.getAdapter() != null && audios.getAdapter().getItemCount() == 2);
        TextView amount = row(audios, 0).findViewById(R.id.item_audio_folder_list_amount);
        // The amount text is built from the stored count of 3.
        assertEquals("3个文件", amount.getText().toString());
        row(audios, 0).findViewById(R.id.item_audio_folder_list_click).performClick();
        AudioFileListActivity list = follow(manager, AudioFileListActivity.class);
        // The opened list gets the folder's numeric id as "fid" and its objectId as "bid".
        assertEquals(audio.getIntValue("id"), list.getIntent().getIntExtra("fid", -1));
        assertEquals(audio.getString("objectId"), list.getIntent().getStringExtra("bid"));

        // The video list from the first tab is still reachable after switching tabs; its first row
        // opens VideoFileListActivity.
        row(videos, 0).findViewById(R.id.item_video_folder_list_click).performClick();
        assertEquals(VideoFileListActivity.class.getName(), nextStarted(manager).getComponent().getClassName());
    }

    /** Shows the footer of a full first page of `shown` rows and waits for the next page's one row to be inserted. */
    private static void pageOnward(final RecyclerView list, final int shown) {
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == shown);
        // Counts rows reported inserted into this list from here on, so the final check tells an
        // appended row apart from a whole reload.
        AtomicInteger inserted = Cloud.insertedRows(list);
        list.scrollToPosition(shown - 1);
        // Binding the last row, the footer, triggers the load of the next page.
        row(list, shown - 1);
        await(() -> list.getAdapter().getItemCount() == shown + 1);
        // Exactly one insert: the one row on the second page.
        assertEquals(1, inserted.get());
    }

    @Test
    public void audioAndImageFoldersAndTheFilesOfEachKindLoadTheirNextPage() {
        User me = login("小郑");
        // One uploaded object serves as every image, audio, cover and video url below.
        String media = Cloud.upload(new byte[]{1}, "m.png");
        // Each entry opens a file row with its media field, whose value is a JSON array written
        // out as a JSON string; the rest of the row is appended at the insert below.
        String[] files = {"{\"audios\":" + JSONObject.toJSONString("[{\"duration\":1000,\"uri\":\"" + media + "\"}]"),
                "{\"imgs\":" + JSONObject.toJSONString("[\"" + media + "\"]"),
                "{\"videos\":" + JSONObject.toJSONString("[{\"cover\":\"" + media + "\",\"uri\":\"" + media + "\"}]")};
        String[] kinds = {"Audio", "Image", "Video"};
        for (int k = 0; k < 3; k++) {
            JSONObject newest = null;
            // Twenty-one folders per kind: a full first page of twenty and one more for the second
            // page.
            for (int i = 1; i <= 21; i++) {
                // `newest` ends as the last folder inserted, the one the open*Folder helpers reach
                // as the top row.
                newest = folder(kinds[k] + "Folder", me.getId(), kinds[k] + i, 21);
            }
            for (int i = 1; i <= 21; i++) {
                // All 21 files go into the newest folder with datetime 1 to 21, so its file list
                // also has one file beyond the first page.
                Cloud.insert(kinds[k] + "File", files[k] + ",\"uid\":" + me.getId() + ",\"fid\":" + newest.getIntValue("id")
                        + ",\"desc\":\"" + i + "\",\"datetime\":" + i + "}");
            }
        }

        FileManagerActivity manager = openFileManager();
        ViewPager pager = manager.findViewById(R.id.activity_file_manager_viewpager);
        int[] folderLists = {R.id.fragment_audio_folder_list, R.id.fragment_image_folder_list};
        // Tab 1 is audio and tab 2 is image, matching folderLists[page - 1].
        for (int page = 1; page <= 2; page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
            // Twenty folders plus the footer fill the first page; the 21st folder is the one row
            // appended.
            pageOnward((RecyclerView) manager.findViewById(folderLists[page - 1]), 20 + 1);
        }
        // each list: the header, twenty files and the footer
        pageOnward((RecyclerView) AudioFilesTest.openAudioFolder().findViewById(R.id.activity_audio_file_list_list), 22);
        pageOnward((RecyclerView) ImageFilesTest.openImageFolder().findViewById(R.id.activity_image_file_list_list), 22);
        pageOnward((RecyclerView) VideoFilesTest.openVideoFolder().findViewById(R.id.activity_video_file_list_list), 22);
    }

    @Test
    public void myTreeHoleOpensTheFileManagerOnTheChosenKind() {
        User me = login("小卫");
        folder("ImageFolder", me.getId(), "树洞里的照片", 0);
        SelectTreeActivity start = Robolectric.buildActivity(SelectTreeActivity.class).setup().get();
        // Skipping the tree selection leads on to MainActivity.
        start.onSkipClicked(null);
        MainActivity main = follow(start, MainActivity.class);
        main.findViewById(R.id.fragment_home_tree_hole).performClick();
        MyTreeHoleActivity hole = follow(main, MyTreeHoleActivity.class);
        // The bottle is tapped and the looper idled before the image entry is tapped, so work
        // posted by the first tap runs first.
        hole.findViewById(R.id.fragment_my_tree_hole_bottle1).performClick();
        ShadowLooper.idleMainLooper();
        hole.findViewById(R.id.fragment_my_tree_hole_image).performClick();
        FileManagerActivity manager = follow(hole, FileManagerActivity.class);
        // Page 2 is the image tab, the kind chosen in the tree hole.
        assertEquals(2, ((ViewPager) manager.findViewById(R.id.activity_file_manager_viewpager)).getCurrentItem());
        final RecyclerView images = manager.findViewById(R.id.fragment_image_folder_list);
        // 2 is the seeded image folder plus the footer.
        await(() -> images.getAdapter() != null && images.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aFolderIsCreatedOnTheShownTabAndABlankNameKeepsOkDisabled() {
        final User me = login("小周");
        final FileManagerActivity manager = openFileManager();
        ViewPager pager = manager.findViewById(R.id.activity_file_manager_viewpager);
        String[] tables = {"VideoFolder", "AudioFolder", "ImageFolder"};
        // Page index follows `tables`: 0 video, 1 audio, 2 image, so each new folder must land in
        // the table of the tab shown.
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            ShadowLooper.idleMainLooper();
            manager.onCreateFolderClicked(null);
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText input = dialog.findViewById(R.id.dlg_create_folder_input);
            View ok = dialog.findViewById(R.id.dlg_create_folder_ok);
            // OK starts disabled with an empty input, and stays so for whitespace only.
            assertFalse(ok.isEnabled());
            input.setText("   ");
            assertFalse(ok.isEnabled());
            // Surrounding spaces are accepted here but the stored name is expected without them,
            // as folderName below shows.
            input.setText(" 相册" + page + "-" + me.getId() + " ");
            assertTrue(ok.isEnabled());
            ok.performClick();
            final String table = tables[page];
            // The user id in the name keeps the lookup from matching a row of another user with
            // the same name.
            final String folderName = "相册" + page + "-" + me.getId();
            await(() -> rowWhere(table, "name", folderName) != null);
            JSONObject row = rowWhere(table, "name", folderName);
            assertEquals((int) me.getId(), row.getIntValue("uid"));
            // A new folder starts with no files.
            assertEquals(0, row.getIntValue("count"));
        }
        final RecyclerView images = manager.findViewById(R.id.fragment_image_folder_list);
        await(() -> images.getAdapter() != null && images.getAdapter().getItemCount() >= 1);
        TextView name = row(images, 0).findViewById(R.id.item_image_folder_list_name);
        // After creation the image list shows the new folder first.
        assertEquals("相册2-" + me.getId(), name.getText().toString());
    }

    @Test
    public void aFolderIsRenamedAndDeletedWithItsFiles() {
        User me = login("小吴");
        // The count of 12 matches the twelve files inserted below for this folder.
        final JSONObject folder = folder("VideoFolder", me.getId(), "旧名字", 12);
        for (int i = 0; i < 12; i++) {
            Cloud.insert("VideoFile", "{\"uid\":" + me.getId() + ",\"fid\":" + folder.getIntValue("id")
                    + ",\"videos\":\"[]\",\"datetime\":1}");
        }
        FileManagerActivity manager = openFileManager();
        final RecyclerView videos = manager.findViewById(R.id.fragment_video_folder_list);
        // 2 is the folder plus the footer; the files themselves are not rows of this list.
        await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 2);

        // Menu item 0 is rename; it opens the same dialog used for creating folders.
        chooseMenuItem(row(videos, 0).findViewById(R.id.item_video_folder_list_more), 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dlg_create_folder_input);
        View ok = dialog.findViewById(R.id.dlg_create_folder_ok);
        // Typing the current name leaves OK disabled, so a rename needs a different name.
        input.setText("旧名字");
        assertFalse(ok.isEnabled());
        input.setText("新名字");
        ok.performClick();
        // First the stored row must carry the new name, then the row on screen.
        await(() -> "新名字".equals(rowWhere("VideoFolder", "objectId", folder.getString("objectId")).getString("name")));
        await(() -> "新名字".equals(((TextView) row(videos, 0).findViewById(R.id.item_video_folder_list_name)).getText().toString()));

        // Menu item 1 is delete.
        chooseMenuItem(row(videos, 0).findViewById(R.id.item_video_folder_list_more), 1);
        await(() -> rowWhere("VideoFolder", "objectId", folder.getString("objectId")) == null);
        // The folder's files, found by its numeric id in "fid", must be gone once the folder row
        // is.
        assertNull(rowWhere("VideoFile", "fid", folder.getIntValue("id")));
        // 0 means that with no folders left the list shows no footer either.
        await(() -> videos.getAdapter().getItemCount() == 0);
    }

    @Test
    public void anAudioOrImageFolderIsDeletedWithAllItsFiles() {
        User me = login("小郑");
        FileManagerActivity manager = openFileManager();
        String[][] kinds = {{"AudioFolder", "AudioFile"}, {"ImageFolder", "ImageFile"}};
        int[][] views = {{R.id.fragment_audio_folder_list, R.id.item_audio_folder_list_more},
                {R.id.fragment_image_folder_list, R.id.item_image_folder_list_more}};
        // k = 0 checks audio on tab 1, k = 1 checks image on tab 2.
        for (int k = 0; k < 2; k++) {
            final JSONObject folder = folder(kinds[k][0], me.getId(), "满的", 11);
            for (int i = 0; i < 11; i++) {
                Cloud.insert(kinds[k][1], "{\"uid\":" + me.getId() + ",\"fid\":" + folder.getIntValue("id") + ",\"datetime\":1}");
            }
            ((ViewPager) manager.findViewById(R.id.activity_file_manager_viewpager)).setCurrentItem(k + 1);
            ShadowLooper.idleMainLooper();
            final RecyclerView list = manager.findViewById(views[k][0]);
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
            // Item 1 of the row's menu deletes the folder.
            chooseMenuItem(row(list, 0).findViewById(views[k][1]), 1);
            final String table = kinds[k][0];
            await(() -> rowWhere(table, "objectId", folder.getString("objectId")) == null);
            // None of the eleven files that pointed at the folder may remain.
            assertNull(rowWhere(kinds[k][1], "fid", folder.getIntValue("id")));
        }
    }

    @Test
    public void withoutANetworkNoFolderIsCreated() {
        login("小秦");
        FileManagerActivity manager = openFileManager();
        ConnectivityManager cm = (ConnectivityManager) manager.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the create action must stop before any row is written.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.onCreateFolderClicked(null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dlg_create_folder_input)).setText("断网");
        dialog.findViewById(R.id.dlg_create_folder_ok).performClick();
        ShadowLooper.idleMainLooper();
        // The refusal is reported with the no_connection_error text.
        assertEquals(manager.getString(R.string.no_connection_error), ShadowToast.getTextOfLatestToast());
        assertNull(rowWhere("VideoFolder", "name", "断网"));
    }

    /** Opens the folder's popup menu and picks item `index` (0 rename, 1 delete). */
    static void chooseMenuItem(View more, int index) {
        // Tapping the "more" view opens the popup; idling lets it show before it is looked up.
        more.performClick();
        ShadowLooper.idleMainLooper();
        // The popup is taken as the latest one recorded by Robolectric for the application.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        ListView menu = findList(popup.getContentView());
        // The item view is made fresh from the adapter and the click reports `index` as both
        // position and id.
        menu.performItemClick(menu.getAdapter().getView(index, null, menu), index, index);
        // Runs the work the menu click posts, such as the rename dialog or the delete request.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search of the popup's view tree; returns the first ListView in child order, or
     * null when the tree has none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView list = findList(group.getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
