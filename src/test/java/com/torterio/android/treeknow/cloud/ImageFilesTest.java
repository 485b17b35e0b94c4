/*
 * Robolectric tests for the image side of the cloud: the list of image records in a folder and the
 * screen that uploads new ones. Tests seed ImageFolder and ImageFile rows, reach the newest folder
 * through openImageFolder, and check previews, single-image deletes and uploads against the rows
 * stored in Cloud, including the folder's count. Picked photos are real files in the app's files
 * dir served through the PickedFiles provider, which install must register before the picker
 * results are delivered; read fetches an uploaded url so its bytes can be compared with what was
 * picked.
 */
package com.torterio.android.treeknow.cloud;

import static com.torterio.android.treeknow.cloud.CloudScreens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.AddImageFileActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.cloud.view.activity.ImageFileListActivity;
import com.torterio.android.treeknow.ui.media.activity.ImagePreviewActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/** Browse, preview and delete images; upload images to a folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageFilesTest {

    /** Launcher -> file manager -> image tab -> the first folder. */
    static ImageFileListActivity openImageFolder() {
        // Each call opens a new file manager, so the folder list reflects rows inserted just
        // before.
        FileManagerActivity manager = openFileManager();
        ((ViewPager) manager.findViewById(R.id.activity_file_manager_viewpager)).setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        final RecyclerView folders = manager.findViewById(R.id.fragment_image_folder_list);
        // More than one item means at least one folder besides the footer.
        await(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() > 1);
        // Row 0 is the newest image folder.
        row(folders, 0).findViewById(R.id.item_image_folder_list_click).performClick();
        return follow(manager, ImageFileListActivity.class);
    }

    /** Cell `index` (0..8) of an image row: child(0) the image, child(1) its delete button. */
    static ViewGroup cell(View row, int index) {
        // Nine cells sit three to a line: index / 3 picks the line and index % 3 the child, so
        // index 4 is line1, child 1.
        int[] lines = {R.id.item_image_file_list_line0, R.id.item_image_file_list_line1, R.id.item_image_file_list_line2};
        return (ViewGroup) ((ViewGroup) row.findViewById(lines[index / 3])).getChildAt(index % 3);
    }

    @Test
    public void imagesAreListedPreviewedAndDeletedOneByOne() {
        User me = login("小陈");
        // A count of 4 matches the one image plus three images seeded below.
        final JSONObject folder = Cloud.insert("ImageFolder", "{\"uid\":" + me.getId() + ",\"name\":\"春游\",\"count\":4,\"datetime\":1}");
        String one = Cloud.upload(new byte[]{1}, "a.png");
        // "imgs" is stored as a JSON string holding a JSON array, hence the double encoding.
        Cloud.insert("ImageFile", "{\"uid\":" + me.getId() + ",\"fid\":" + folder.getIntValue("id")
                + ",\"imgs\":" + JSON.toJSONString(JSON.toJSONString(new String[]{one})) + ",\"datetime\":1}");
        final String[] three = {Cloud.upload(new byte[]{2}, "b.png"), Cloud.upload(new byte[]{3}, "c.png"),
                Cloud.upload(new byte[]{4}, "d.png")};
        final JSONObject file = Cloud.insert("ImageFile", "{\"uid\":" + me.getId() + ",\"fid\":" + folder.getIntValue("id")
                + ",\"desc\":\"花\",\"imgs\":" + JSON.toJSONString(JSON.toJSONString(three)) + ",\"datetime\":2}");

        ImageFileListActivity list = openImageFolder();
        final RecyclerView files = list.findViewById(R.id.activity_image_file_list_list);
        await(() -> files.getAdapter().getItemCount() == 4); // header, two records, footer

        // Row 0 is the header and row 1 the newer three-image record (datetime 2); cell 1 is its
        // second image, so the preview must open at position 1 with all three urls.
        cell(row(files, 1), 1).getChildAt(0).performClick();
        Intent preview = nextStarted(list);
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("position", -1));
        assertArrayEquals(three, preview.getStringArrayExtra("images"));

        // Manage mode makes child(1) of each cell the delete button used below.
        list.onFileManagerClicked(list.findViewById(R.id.activity_image_file_list_manage));
        // Deleting three[1] must leave three[0] and three[2] in that order.
        cell(row(files, 1), 1).getChildAt(1).performClick();
        await(() -> JSON.parseArray(rowWhere("ImageFile", "objectId", file.getString("objectId")).getString("imgs")).size() == 2);
        List<String> left = JSON.parseArray(rowWhere("ImageFile", "objectId", file.getString("objectId")).getString("imgs"), String.class);
        assertEquals(three[0], left.get(0));
        assertEquals(three[2], left.get(1));
        // The folder count drops from 4 to 3 with the one image.
        await(() -> rowWhere("ImageFolder", "objectId", folder.getString("objectId")).getIntValue("count") == 3);
        // the screen has taken the answer in when its loading dialog is gone
        await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // the last image of a record takes the record with it
        cell(row(files, 2), 0).getChildAt(1).performClick();
        // Removing the single image of the older record drops the count from 3 to 2.
        await(() -> rowWhere("ImageFolder", "objectId", folder.getString("objectId")).getIntValue("count") == 2);
        // No record with just that image is left.
        assertNull(rowWhere("ImageFile", "imgs", JSON.toJSONString(new String[]{one})));
        // 3 items: header, the remaining record, footer.
        await(() -> files.getAdapter().getItemCount() == 3);
    }

    @Test
    public void twoImagesAreUploadedWithADescription() throws Exception {
        // Registers the provider so the content Uris from uriOf resolve to the written files.
        PickedFiles.install();
        User me = login("小郑");
        final JSONObject folder = Cloud.insert("ImageFolder", "{\"uid\":" + me.getId() + ",\"name\":\"合影\",\"count\":0,\"datetime\":1}");
        final String desc = "全家福" + me.getId();
        ImageFileListActivity list = openImageFolder();
        // Row 0 of the file list is the header whose click opens the upload screen.
        row((RecyclerView) list.findViewById(R.id.activity_image_file_list_list), 0).findViewById(R.id.item_add_file_header_click).performClick();
        AddImageFileActivity add = follow(list, AddImageFileActivity.class);
        // The folder is passed to the upload screen by its objectId as "bid".
        assertEquals(folder.getString("objectId"), add.getIntent().getStringExtra("bid"));

        // nothing picked: refused
        Toolbar toolbar = add.findViewById(R.id.activity_add_image_toolbar);
        // Upload with no image picked is refused with err_upload_file_null.
        toolbar.getMenu().performIdentifierAction(R.id.menu_upload, 0);
        assertEquals(add.getString(R.string.err_upload_file_null), ShadowToast.getTextOfLatestToast());

        // Two different contents let each uploaded url be matched back to a picked file.
        byte[][] contents = {"第一张".getBytes("UTF-8"), "第二张".getBytes("UTF-8")};
        RecyclerView grid = add.findViewById(R.id.activity_add_image_list);
        for (int i = 0; i < 2; i++) {
            File picked = new File(add.getFilesDir(), "photo" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(picked);
            out.write(contents[i]);
            out.close();
            // The add cell is taken from the last grid position on each round.
            row(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.item_select_image_grid_add).performClick();
            Intent pick = nextStarted(add);
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            // The picker's result is delivered as a content Uri carrying the file's path.
            shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PickedFiles.uriOf(picked)));
        }
        ((android.widget.EditText) add.findViewById(R.id.activity_add_image_input)).setText(desc);
        toolbar.getMenu().performIdentifierAction(R.id.menu_upload, 0);

        // Both writes must land: the new record and the folder count raised from 0 to 2.
        await(() -> rowWhere("ImageFile", "desc", desc) != null
                && rowWhere("ImageFolder", "objectId", folder.getString("objectId")).getIntValue("count") == 2);
        JSONObject saved = rowWhere("ImageFile", "desc", desc);
        assertEquals(folder.getIntValue("id"), saved.getIntValue("fid"));
        assertEquals((int) me.getId(), saved.getIntValue("uid"));
        List<String> urls = JSON.parseArray(saved.getString("imgs"), String.class);
        assertEquals(2, urls.size());
        for (String url : urls) {
            // The stored url is resolved to a fetchable address; the order of the two uploads is
            // not fixed, so either body is accepted.
            String body = read(HttpManager.resolveUrl(url));
            assertEquals(true, body.equals("第一张") || body.equals("第二张"));
        }
        // The upload screen finishes after a successful upload.
        await(add::isFinishing);
        final RecyclerView files = list.findViewById(R.id.activity_image_file_list_list);
        // 3 items: header, the new record, footer.
        await(() -> files.getAdapter().getItemCount() == 3);
    }

    @Test
    public void aPhotoGoneBeforeUploadFailsTheBatchOnce() throws Exception {
        PickedFiles.install();
        User me = login("小韩");
        final JSONObject folder = Cloud.insert("ImageFolder", "{\"uid\":" + me.getId() + ",\"name\":\"聚会\",\"count\":0,\"datetime\":1}");
        ImageFileListActivity list = openImageFolder();
        row((RecyclerView) list.findViewById(R.id.activity_image_file_list_list), 0).findViewById(R.id.item_add_file_header_click).performClick();
        final AddImageFileActivity add = follow(list, AddImageFileActivity.class);

        // the first photo is large, so it is still going up when the second, removed from the
        // device after it was picked, fails
        RecyclerView grid = add.findViewById(R.id.activity_add_image_list);
        File[] photos = {new File(add.getFilesDir(), "large.jpg"), new File(add.getFilesDir(), "removed.jpg")};
        for (int i = 0; i < 2; i++) {
            FileOutputStream out = new FileOutputStream(photos[i]);
            // The first file is 6 << 20 bytes (6 MiB) and the second 2 << 10 bytes (2 KiB), so the
            // small one is reached while the large one is still uploading.
            out.write(new byte[i == 0 ? 6 << 20 : 2 << 10]);
            out.close();
            row(grid, grid.getAdapter().getItemCount() - 1).findViewById(R.id.item_select_image_grid_add).performClick();
            shadowOf(add).receiveResult(nextStarted(add), Activity.RESULT_OK, new Intent().setData(PickedFiles.uriOf(photos[i])));
        }
        // Deleted after it was picked, so only the upload itself can find it missing.
        photos[1].delete();
        // Baseline, so the check below counts only toasts shown by this upload.
        int toasts = ShadowToast.shownToastCount();
        ((Toolbar) add.findViewById(R.id.activity_add_image_toolbar)).getMenu().performIdentifierAction(R.id.menu_upload, 0);

        // The loading dialog closing marks the failure as handled.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // the large photo's upload ends too; the batch stays failed and is reported once
        final long settled = System.currentTimeMillis() + 2000;
        await(() -> System.currentTimeMillis() > settled);
        // The failure is toasted exactly once despite two uploads ending.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // The screen stays open and nothing is saved: no record for this user and the folder count
        // is still 0.
        assertEquals(false, add.isFinishing());
        assertNull(rowWhere("ImageFile", "uid", me.getId()));
        assertEquals(0, rowWhere("ImageFolder", "objectId", folder.getString("objectId")).getIntValue("count"));
    }

    /**
     * Reads the whole response into memory in 4096-byte chunks, stopping when read returns 0 or
     * -1, and decodes it as UTF-8.
     */
    static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
