/*
 * Walks the family task screens as a logged-in chief. It goes from the task list's family page to
 * the create screen, types a title and body, and supplies a cover through the pick and crop
 * results. It then submits and reads the task back through the list endpoint. A second test
 * recreates the create screen and checks that the typed title survives while submit stays
 * disabled.
 */
package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.family.view.activity.CreateFamilyTaskActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * Publishing a family task with a cover; submit stays disabled until title, cover and body are set.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateFamilyTaskTest {

    private int mUid;
    private int mFid;

    /**
     * The user is logged in only after the family exists, so screens opened later load that
     * family.
     */
    @Before
    public void setUp() throws Exception {
        Cloud.ensureUp();
        mUid = newUser("chief");
        mFid = createFamily(mUid, 0);
        login(RuntimeEnvironment.getApplication(), mUid);
    }

    @Test
    public void publishesAFamilyTaskWithACover() throws Exception {
        FamilyTaskActivity tasks = familyTasks();
        ((ViewPager) tasks.findViewById(R.id.activity_family_task_viewpager)).setCurrentItem(1);
        // Page 1 is the family-task page; idling lets the page change settle before the add item
        // is checked.
        ShadowLooper.idleMainLooper();
        Toolbar bar = (Toolbar) tasks.findViewById(R.id.activity_family_task_toolbar);
        assertTrue(bar.getMenu().findItem(R.id.menu_add).isVisible());
        bar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        // follow asserts which activity was started and builds it from that intent, keeping its
        // extras.
        final CreateFamilyTaskActivity activity = follow(tasks, CreateFamilyTaskActivity.class);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.activity_create_family_task_toolbar);
        ((EditText) activity.findViewById(R.id.activity_create_family_task_title)).setText("扫墓");
        ((EditText) activity.findViewById(R.id.activity_create_family_task_body)).setText("清明一起去");
        // Title and body alone are not enough: with no cover yet, submit must stay disabled.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_submit).isEnabled());

        // pick from the gallery, then the crop app writes the cover where the screen asked for it
        activity.onAddCoverClicked(null);
        ShadowLooper.idleMainLooper();
        // The sheet is the first child of the dialog's content; its first option is the one
        // expected to start ACTION_PICK.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        sheet.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning a picked image makes the screen start the crop step, whose intent is read
        // next.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The cover must exist under this name in the external cache directory before the crop
        // result arrives, since the crop result carries no data.
        File cover = new File(activity.getExternalCacheDir(), "family_cover_cuted.jpg");
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(30, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_submit).isEnabled());

        // The screen finishing is the sign that the publish call has returned.
        toolbar.getMenu().performIdentifierAction(R.id.menu_submit, 0);
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Type 0 with page size 20 lists the family's tasks with the newest first, so index 0 is
        // the task just posted; its cover is expected under the upload prefix rather than the
        // local file.
        JSONArray posted = call("5b908586f298b", "uid", mUid, "page_size", 20, "fid", mFid, "type", 0).getJSONArray("data");
        assertEquals("扫墓", posted.getJSONObject(0).getString("name"));
        assertTrue(posted.getJSONObject(0).getString("cover").startsWith("http://cdn.clan.example/"));
    }

    @Test
    public void keepsTheTypedTitleWhenTheScreenIsRecreated() throws Exception {
        // Started directly with a family_id extra instead of through the family home.
        ActivityController<CreateFamilyTaskActivity> controller = Robolectric.buildActivity(CreateFamilyTaskActivity.class,
                new Intent().putExtra("family_id", mFid)).setup();
        ((EditText) controller.get().findViewById(R.id.activity_create_family_task_title)).setText("扫墓");
        // rotating: the restored title reaches the text watcher before the new menu exists
        controller.recreate();
        ShadowLooper.idleMainLooper();
        CreateFamilyTaskActivity activity = controller.get();
        assertEquals("扫墓", ((EditText) activity.findViewById(R.id.activity_create_family_task_title)).getText().toString());
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.activity_create_family_task_toolbar);
        // Only the title was typed, so submit must still be disabled after recreation.
        assertFalse(toolbar.getMenu().findItem(R.id.menu_submit).isEnabled());
    }
}
