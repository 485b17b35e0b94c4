/*
 * Tests the create-dynamic screen reached from the "mine" tab's dynamics list: text and images go
 * in, images are uploaded, and a Dynamic row is saved for the logged-in user. Images reach the
 * screen in two ways, a gallery pick answered by the Gallery provider and a camera capture written
 * to the output file the screen hands out. setUp logs in, registers Gallery under "forumgallery"
 * and opens the screen, in that order. The tests also cover a picked image deleted before posting,
 * blank text keeping submit off, and the draft of text and images kept on back.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.prefs.UserPref;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.view.activity.CreateDynamicActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CreateDynamicTest {

    /** The gallery: answers the DATA column with the path the URI carries. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Nothing to set up; the provider reads everything from the URI.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * Only query and getType are used by the tests; the write methods do nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private User mUser;
    private CreateDynamicActivity mActivity;

    @Before
    public void setUp() {
        mUser = ForumTesting.login();
        // Registered before the screen opens so that picked URIs with the "forumgallery" authority
        // can be resolved.
        Robolectric.buildContentProvider(Gallery.class).create("forumgallery");
        mActivity = (CreateDynamicActivity) ForumTesting.createFromMine(R.id.fragment_mine_dynamics,
                com.torterio.android.treeknow.ui.mine.view.activity.MyDynamicActivity.class,
                R.id.activity_my_dynamic_toolbar, CreateDynamicActivity.class);
    }

    @After
    public void tearDown() {
        ForumTesting.logout();
    }

    private MenuItem submit() {
        return ((Toolbar) mActivity.findViewById(R.id.activity_create_dynamic_toolbar)).getMenu().findItem(R.id.menu_submit);
    }

    /**
     * Picks a file through the gallery by building a content URI from the authority and the file's
     * absolute path, which Gallery maps back to that path.
     */
    private void pickImage(File file) {
        RecyclerView grid = mActivity.findViewById(R.id.activity_create_dynamic_imgs);
        ForumTesting.layout(grid);
        // The add cell is the last child of the image grid, after any images already picked.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_select_image_grid_add).performClick();
        ForumTesting.clickSheet(mActivity, 0);
        Intent pick = shadowOf(mActivity).getNextStartedActivity();
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://forumgallery" + file.getAbsolutePath())));
    }

    /** The camera app writes a photo to the file it was handed. */
    private void takePhoto() {
        RecyclerView grid = mActivity.findViewById(R.id.activity_create_dynamic_imgs);
        ForumTesting.layout(grid);
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.item_select_image_grid_add).performClick();
        ForumTesting.clickSheet(mActivity, 1);
        // Item 1 of the sheet starts a camera capture whose EXTRA_OUTPUT names the file the photo
        // should go to.
        Intent capture = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written into the external cache dir under the output URI's last segment, so
        // the file exists when the result is delivered.
        ForumTesting.png(mActivity.getExternalCacheDir(), out.getLastPathSegment());
        shadowOf(mActivity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** Two photos taken with the camera are both kept, each in its own file. */
    @Test
    public void twoCameraPhotosAreBothKept() throws Exception {
        // The camera action is only started once the camera permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider keeps its roots in a static cache, and each test has its own cache folder
        Map<?, ?> roots = ReflectionHelpers.getStaticField(FileProvider.class, "sCache");
        // Cleared before use and again in finally, so neither this test nor later tests see roots
        // cached for another test's folder.
        roots.clear();
        try {
            takePhoto();
            // each file is named by the time in ms
            Thread.sleep(2);
            takePhoto();
        } finally {
            roots.clear();
        }
        List<File> images = ((com.torterio.android.treeknow.ui.forum.adapter.SelectImageAdapter)
                ((RecyclerView) mActivity.findViewById(R.id.activity_create_dynamic_imgs)).getAdapter()).getImages();
        // Two captures give two distinct files, both still on disk.
        assertEquals(2, images.size());
        assertNotEquals(images.get(0), images.get(1));
        assertTrue(images.get(0).exists());
        assertTrue(images.get(1).exists());
    }

    /** An image gone before posting fails the post; the other image's upload ends without harm. */
    @Test
    public void anImageGoneBeforePostingFailsThePost() {
        // The unique text lets the check at the end show that no Dynamic row with it was stored.
        String content = ForumTesting.unique("gone");
        ((EditText) mActivity.findViewById(R.id.activity_create_dynamic_input)).setText(content);
        File dir = mActivity.getExternalCacheDir();
        final File kept = ForumTesting.png(dir, "kept.png");
        File gone = ForumTesting.png(dir, "gone.png");
        pickImage(kept);
        pickImage(gone);
        // Deleted after picking, so the screen holds a path that no longer exists when it posts.
        assertTrue(gone.delete());

        ((Toolbar) mActivity.findViewById(R.id.activity_create_dynamic_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_submit, 0);
        // each upload removes its cache file when it ends, whatever the outcome
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !kept.exists();
            }
        });
        // Runs the remaining main-thread work, so the failure has been handled before the checks.
        ShadowLooper.idleMainLooper();
        // A failed post leaves the screen open and stores no Dynamic row.
        assertFalse(mActivity.isFinishing());
        assertNull(ForumTesting.row("Dynamic", "content", content));
    }

    /** Text and two images, from my empty dynamics; blank text keeps submit off; the images are uploaded and the dynamic saved. */
    @Test
    public void postADynamicWithTwoImages() {
        EditText input = mActivity.findViewById(R.id.activity_create_dynamic_input);
        assertFalse(submit().isEnabled());
        // Whitespace-only text keeps submit disabled, so the text is judged without its blanks.
        input.setText("   ");
        assertFalse(submit().isEnabled());
        final String content = ForumTesting.unique("dyn");
        input.setText(content);
        assertTrue(submit().isEnabled());

        // The images come from the files dir here, not the external cache dir used by the camera
        // and the deleted-image test.
        File dir = mActivity.getFilesDir();
        pickImage(ForumTesting.png(dir, "one.png"));
        pickImage(ForumTesting.png(dir, "two.png"));

        ((Toolbar) mActivity.findViewById(R.id.activity_create_dynamic_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_submit, 0);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.getString(R.string.post_dynamic_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The empty "my dynamics" screen behind takes the new dynamic's event without failing
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any such message in the log fails the test.
            assertFalse(String.valueOf(item.msg).startsWith("Could not dispatch event"));
        }
        JSONObject row = ForumTesting.row("Dynamic", "content", content);
        assertEquals(mUser.getId().intValue(), row.getIntValue("uid"));
        assertEquals(mUser.getNickname(), row.getString("name"));
        // The stored image URLs are joined with ";"; two picks must give exactly two entries, each
        // of them served.
        String[] images = row.getString("imgs").split(";");
        assertEquals(2, images.length);
        assertTrue(ForumTesting.served(images[0]));
        assertTrue(ForumTesting.served(images[1]));
    }

    /** The draft (text and images) is kept on back and restored. */
    @Test
    public void theDraftIsKept() {
        String content = ForumTesting.unique("draft");
        ((EditText) mActivity.findViewById(R.id.activity_create_dynamic_input)).setText(content);
        // One picked image plus the text make up the draft kept on back.
        pickImage(ForumTesting.png(mActivity.getFilesDir(), "kept.png"));
        mActivity.onBackPressed();
        assertEquals(content, new UserPref(mActivity).getDynamicCache().getContent());

        // A new screen built directly restores both the text and the kept image from UserPref.
        CreateDynamicActivity again = Robolectric.buildActivity(CreateDynamicActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(content, ((EditText) again.findViewById(R.id.activity_create_dynamic_input)).getText().toString());
        RecyclerView grid = again.findViewById(R.id.activity_create_dynamic_imgs);
        // the kept image and the add cell
        assertEquals(2, grid.getAdapter().getItemCount());
    }
}
