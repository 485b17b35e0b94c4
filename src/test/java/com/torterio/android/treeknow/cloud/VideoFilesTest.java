/*
 * Robolectric UI tests drive the video screens of the cloud section from end to end. Each test
 * logs in, seeds rows or files with Cloud.insert and Cloud.upload, and opens the first video
 * folder through openVideoFolder. It then clicks views and uses await to poll until rowWhere reads
 * back the expected stored change. One test plays and deletes a clip of a seeded record, one picks
 * two videos with generated first frames and uploads them, and one removes a picked file before
 * uploading and expects one failure report and no record.
 */
package com.torterio.android.treeknow.cloud;

import static com.torterio.android.treeknow.cloud.CloudScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.AddVideoFileActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.VideoFileListActivity;
import com.torterio.android.treeknow.ui.media.activity.VideoPlayerActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/** Browse, play and delete videos; upload videos with covers. */
@RunWith(RobolectricTestRunner.class)
public class VideoFilesTest {

    /** Launcher -> file manager (video page) -> the first folder. */
    static VideoFileListActivity openVideoFolder() {
        // The file manager fills its folder list asynchronously, so the list is not read until the
        // wait below passes.
        FileManagerActivity manager = openFileManager();
        final RecyclerView folders = manager.findViewById(R.id.fragment_video_folder_list);
        // Polls until the adapter exists and holds at least two items; clicking earlier would find
        // no view at row 0.
        await(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() > 1);
        // The click goes to the row's inner click view for the first folder, not to the row
        // itself.
        row(folders, 0).findViewById(R.id.item_video_folder_list_click).performClick();
        // follow is given the list activity class, and the tests drive the activity it returns.
        return follow(manager, VideoFileListActivity.class);
    }

    /**
     * Takes cover and uri values in alternating order (cover at index 0, uri at 1, and so on), so
     * videosJson(c0, v0, c1, v1) yields two objects; an odd count throws on the missing last uri.
     */
    static String videosJson(String... coverAndUri) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < coverAndUri.length; i += 2) {
            JSONObject item = new JSONObject();
            item.put("cover", coverAndUri[i]);
            item.put("uri", coverAndUri[i + 1]);
            array.add(item);
        }
        // The array is serialised twice, so the result is a quoted JSON string literal; spliced
        // into the insert text, the stored "videos" field becomes a string, which the tests read
        // with getString and JSON.parseArray.
        return JSON.toJSONString(array.toJSONString());
    }

    @Test
    public void videosAreListedPlayedAndDeleted() {
        // The returned user's id becomes the uid of every seeded row, so the screens show these
        // rows to this user.
        User me = login("小冯");
        // A count of 2 matches the two clips in the record, so deleting one clip should bring it
        // to 1.
        final JSONObject folder = Cloud.insert("VideoFolder", "{\"uid\":" + me.getId() + ",\"name\":\"生日\",\"count\":2,\"datetime\":1}");
        // Each upload has different bytes and a different name, giving separate URLs so the
        // asserts can tell v1 from v0.
        String c0 = Cloud.upload(new byte[]{1}, "c0.jpg"), v0 = Cloud.upload(new byte[]{2}, "v0.mp4");
        String c1 = Cloud.upload(new byte[]{3}, "c1.jpg"), v1 = Cloud.upload(new byte[]{4}, "v1.mp4");
        final JSONObject file = Cloud.insert("VideoFile", "{\"uid\":" + me.getId() + ",\"fid\":" + folder.getIntValue("id")
                + ",\"desc\":\"吹蜡烛\",\"videos\":" + videosJson(c0, v0, c1, v1) + ",\"datetime\":1}");

        VideoFileListActivity list = openVideoFolder();
        final RecyclerView files = list.findViewById(R.id.activity_video_file_list_list);
        await(() -> files.getAdapter().getItemCount() == 3); // header, the record, footer

        // Row 1 is the record, after the header at row 0; the video1 view is the second clip, so
        // the player should receive v1, the uri at index 1.
        row(files, 1).findViewById(R.id.item_video_file_list_video1).performClick();
        Intent play = nextStarted(list);
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(v1, play.getStringExtra("video_path"));

        // The delete views are clicked only after this call switches the list into manage mode.
        list.onFileManagerClicked(list.findViewById(R.id.activity_video_file_list_manage));
        // Deletes clip 0, so only the c1/v1 pair should remain.
        row(files, 1).findViewById(R.id.item_video_file_list_delete0).performClick();
        // Polls the stored record until its videos array shrinks from 2 entries to 1.
        await(() -> JSON.parseArray(rowWhere("VideoFile", "objectId", file.getString("objectId")).getString("videos")).size() == 1);
        assertEquals(v1, JSON.parseArray(rowWhere("VideoFile", "objectId", file.getString("objectId"))
                .getString("videos")).getJSONObject(0).getString("uri"));
        // Deleting a clip must also lower the folder's count, here from 2 to 1.
        await(() -> rowWhere("VideoFolder", "objectId", folder.getString("objectId")).getIntValue("count") == 1);
    }

    @Test
    public void twoVideosAreUploadedWithTheirCovers() throws Exception {
        // Installed before any pick, so PickedFiles.uriOf can supply the URIs returned as picker
        // results.
        PickedFiles.install();
        User me = login("小褚");
        final JSONObject folder = Cloud.insert("VideoFolder", "{\"uid\":" + me.getId() + ",\"name\":\"旅行\",\"count\":0,\"datetime\":1}");
        // The user id in the description lets rowWhere find this run's record and no other.
        final String desc = "海边" + me.getId();
        VideoFileListActivity list = openVideoFolder();
        // Row 0 of the file list is the add header, which opens the add screen.
        row((RecyclerView) list.findViewById(R.id.activity_video_file_list_list), 0).findViewById(R.id.item_add_file_header_click).performClick();
        AddVideoFileActivity add = follow(list, AddVideoFileActivity.class);
        // The add screen must receive the folder's id as fid; the -1 default would show it was not
        // passed.
        assertEquals(folder.getIntValue("id"), add.getIntent().getIntExtra("fid", -1));

        Toolbar toolbar = add.findViewById(R.id.activity_add_video_toolbar);
        // Pressing upload with nothing picked must be refused with the err_upload_file_null toast.
        toolbar.getMenu().performIdentifierAction(R.id.menu_upload, 0);
        assertEquals(add.getString(R.string.err_upload_file_null), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The first video is large, so it finishes uploading after the second; each has its own
        // first frame (8 or 16 px wide), which becomes its cover.
        RecyclerView grid = add.findViewById(R.id.activity_add_video_list);
        for (int i = 0; i < 2; i++) {
            File video = new File(add.getFilesDir(), "clip" + i + ".mp4");
            FileOutputStream out = new FileOutputStream(video);
            // Each body starts with its own text prefix, so the uploaded bodies can later be
            // matched to index i.
            out.write(("视频" + i).getBytes("UTF-8"));
            // 6 << 20 is 6,291,456 bytes for clip 0 and 2 << 10 is 2,048 bytes for clip 1.
            out.write(new byte[i == 0 ? 6 << 20 : 2 << 10]);
            out.close();
            // Registers a frame at time 1 for this path, 8 << i pixels wide: 8 for clip 0 and 16
            // for clip 1, both 8 high.
            ShadowMediaMetadataRetriever.addFrame(video.getAbsolutePath(), 1, Bitmap.createBitmap(8 << i, 8, Bitmap.Config.ARGB_8888));
            // The add tile is the grid's last item, and its position is computed from the current
            // item count on each pass.
            View addTile = row(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.item_select_image_grid_add);
            addTile.performClick();
            Intent pick = nextStarted(add);
            assertEquals("video/*", pick.getType());
            // Returns the written file to the add screen as a successful result of the picker
            // intent it started.
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedFiles.uriOf(video)));
        }
        ((EditText) add.findViewById(R.id.activity_add_video_input)).setText(desc);
        // The second upload press, now with two videos and a description.
        toolbar.getMenu().performIdentifierAction(R.id.menu_upload, 0);

        // Waits for both the new record and the folder count of 2, since they are written
        // separately.
        await(() -> rowWhere("VideoFile", "desc", desc) != null
                && rowWhere("VideoFolder", "objectId", folder.getString("objectId")).getIntValue("count") == 2);
        JSONArray videos = JSON.parseArray(rowWhere("VideoFile", "desc", desc).getString("videos"));
        assertEquals(2, videos.size());
        for (int i = 0; i < 2; i++) {
            // Position i must hold clip i even though clip 0 finishes last, so stored order
            // follows pick order.
            String body = ImageFilesTest.read(HttpManager.resolveUrl(videos.getJSONObject(i).getString("uri")));
            assertEquals(true, body.startsWith("视频" + i));
            URL cover = new URL(HttpManager.resolveUrl(videos.getJSONObject(i).getString("cover")));
            // A width of 8 for clip 0 and 16 for clip 1 ties each cover to its own video's frame.
            assertEquals(8 << i, ImageIO.read(cover).getWidth());
        }
        final RecyclerView files = list.findViewById(R.id.activity_video_file_list_list);
        // Back on the list, the new record should show between the header and footer, for 3 items.
        await(() -> files.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aVideoGoneBeforeUploadFailsTheBatchOnce() throws Exception {
        PickedFiles.install();
        User me = login("小卫");
        final JSONObject folder = Cloud.insert("VideoFolder", "{\"uid\":" + me.getId() + ",\"name\":\"露营\",\"count\":0,\"datetime\":1}");
        VideoFileListActivity list = openVideoFolder();
        row((RecyclerView) list.findViewById(R.id.activity_video_file_list_list), 0).findViewById(R.id.item_add_file_header_click).performClick();
        final AddVideoFileActivity add = follow(list, AddVideoFileActivity.class);

        // both covers go up; then the large video is still going up when the second one, removed
        // from the device after it was picked, fails
        RecyclerView grid = add.findViewById(R.id.activity_add_video_list);
        // As in the test above, the first file is 6 MiB and the second is 2 KiB.
        File[] videos = {new File(add.getFilesDir(), "large.mp4"), new File(add.getFilesDir(), "removed.mp4")};
        for (int i = 0; i < 2; i++) {
            FileOutputStream out = new FileOutputStream(videos[i]);
            out.write(new byte[i == 0 ? 6 << 20 : 2 << 10]);
            out.close();
            ShadowMediaMetadataRetriever.addFrame(videos[i].getAbsolutePath(), 1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
            row(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.item_select_image_grid_add).performClick();
            // nextStarted yields the picker intent, which is answered at once with the file's URI.
            shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(PickedFiles.uriOf(videos[i])));
        }
        // The file is removed after it is picked, so its URI remains in the screen's selection but
        // the upload cannot read it.
        videos[1].delete();
        // Baseline count, so only toasts from this upload are counted.
        int toasts = ShadowToast.shownToastCount();
        ((Toolbar) add.findViewById(R.id.activity_add_video_toolbar)).getMenu().performIdentifierAction(R.id.menu_upload, 0);

        // getLatestDialog must be non-null here, so the upload press must have shown a dialog; the
        // wait ends when it is dismissed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the large video's upload ends too; the batch stays failed and is reported once
        final long settled = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > settled);
        // Exactly one toast for the whole failed batch.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(false, add.isFinishing());
        // No record was written for this user, and the folder count stays at 0.
        assertEquals(null, rowWhere("VideoFile", "uid", me.getId()));
        assertEquals(0, rowWhere("VideoFolder", "objectId", folder.getString("objectId")).getIntValue("count"));
    }
}
