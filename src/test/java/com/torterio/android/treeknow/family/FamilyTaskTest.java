/*
 * Tests the family task screens against a live test cloud: the system and family tabs, a family
 * task's detail and delete, a system task's actions, and paging. setUp makes a user with a family
 * and logs in as that user. postTask writes family tasks through the cloud, and system tasks are
 * inserted as raw rows. offline() temporarily points the app's server property at an unused port,
 * so a step's requests fail and their toast can be awaited.
 */
package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.family.view.activity.CreateFamilyTaskActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyTaskActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyTaskDetailActivity;
import com.torterio.android.treeknow.ui.family.view.activity.SystemTaskDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task lists, view and delete a family task, do a system task (publishing a task is in CreateFamilyTaskTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyTaskTest {

    /**
     * User id created before each test; postTask posts tasks as this user.
     */
    private int mUid;
    private int mFid;

    @Before
    public void setUp() throws Exception {
        Cloud.ensureUp();
        mUid = newUser("chief");
        mFid = createFamily(mUid, 0);
        login(RuntimeEnvironment.getApplication(), mUid);
    }

    /**
     * Posts a family task through the cloud with a fixed cover and content and the current time as
     * start, and returns the id from the answer's data.
     */
    private int postTask(String name) throws Exception {
        return call("5b9082f94fa8f", "uid", mUid, "fid", mFid, "status", 0, "name", name, "start_time", System.currentTimeMillis(),
                "end_time", 0, "type", 0, "cover", "http://cdn.clan.example/cover", "content", "内容").getJSONObject("data").getIntValue("id");
    }

    @Test
    public void listsSystemAndFamilyTasksAndOpensTheirDetails() throws Exception {
        // System tasks have type 1 and no poster; they are inserted straight into the FamilyTask
        // table.
        int systemTid = Cloud.insert("FamilyTask", "{\"type\":1,\"name\":\"系统任务一\",\"url\":\"http://tasks.example/1.html\","
                + "\"cover\":\"\",\"content\":\"\",\"start_time\":0,\"end_time\":0,\"create_time\":0,\"post_uid\":0}").getIntValue("id");
        int tid = postTask("家族任务一");
        FamilyTaskActivity activity = familyTasks();
        // Tab 0 lists system tasks. Clicking its only row must start the system detail screen with
        // that task's id as "tid".
        row(taskList(activity, 0), 0).findViewById(R.id.item_family_task_list_click).performClick();
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemTaskDetailActivity.class.getName(), system.getComponent().getClassName());
        assertEquals(systemTid, system.getIntExtra("tid", -1));

        // Tab 1 lists family tasks. For this user its toolbar shows the add entry.
        RecyclerView family = taskList(activity, 1);
        assertTrue(((Toolbar) activity.findViewById(R.id.activity_family_task_toolbar)).getMenu().findItem(R.id.menu_add).isVisible());
        row(family, 0).findViewById(R.id.item_family_task_list_click).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(FamilyTaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(tid, detail.getIntExtra("tid", -1));
    }

    @Test
    public void showsAndDeletesAFamilyTask() throws Exception {
        int tid = postTask("祭祖");
        FamilyTaskActivity tasks = familyTasks();
        // Clicking the row only records the started intent; the detail activity is built from that
        // intent below.
        row(taskList(tasks, 1), 0).findViewById(R.id.item_family_task_list_click).performClick();
        // The task's answer arrives before the first frame has built the toolbar menu.
        ActivityController<FamilyTaskDetailActivity> controller = Robolectric.buildActivity(
                FamilyTaskDetailActivity.class, shadowOf(tasks).getNextStartedActivity()).create();
        final FamilyTaskDetailActivity activity = controller.get();
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.activity_family_task_detail_custom).getVisibility() == View.VISIBLE;
            }
        });
        // Completing the lifecycle builds the toolbar menu, and then the delete entry must become
        // visible.
        controller.start().postCreate(null).resume().visible();
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.activity_family_task_detail_toolbar);
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return toolbar.getMenu().findItem(R.id.menu_delete_task).isVisible();
            }
        });
        assertEquals("祭祖", ((TextView) activity.findViewById(R.id.activity_family_task_detail_title)).getText().toString());
        // With no network the delete closes its dialog and says so; the task stays.
        offline(new Runnable() {
            public void run() {
                toolbar.getMenu().performIdentifierAction(R.id.menu_delete_task, 0);
            }
        }, activity.getString(R.string.no_connection_error));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Done again with the real server restored, the delete finishes the activity.
        toolbar.getMenu().performIdentifierAction(R.id.menu_delete_task, 0);
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // The deleted id is returned as "tid" in the result intent.
        assertEquals(tid, shadowOf(activity).getResultIntent().getIntExtra("tid", -1));
        // A cloud call filtered by this user and family with type 0 must return no tasks, so the
        // task is gone on the server.
        assertEquals(0, call("5b908586f298b", "uid", mUid, "page_size", 20, "fid", mFid, "type", 0).getJSONArray("data").size());
    }

    @Test
    public void doesASystemTask() throws Exception {
        final int tid = Cloud.insert("FamilyTask", "{\"type\":1,\"name\":\"录一段家乡话\",\"url\":\"http://tasks.example/2.html\","
                + "\"cover\":\"\",\"content\":\"\",\"start_time\":0,\"end_time\":0,\"create_time\":0,\"post_uid\":0}").getIntValue("id");
        FamilyTaskActivity tasks = familyTasks();
        row(taskList(tasks, 0), 0).findViewById(R.id.item_family_task_list_click).performClick();
        // follow() returns the detail activity that the click started.
        final SystemTaskDetailActivity activity = follow(tasks, SystemTaskDetailActivity.class);
        // The task view becomes visible once the detail has loaded.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.activity_system_task_detail_task).getVisibility() == android.view.View.VISIBLE;
            }
        });
        // A null view is passed because the handler does not need it. The audio action must start
        // the file manager with category 1.
        activity.onAudioClicked(null);
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(1, files.getIntExtra("category", -1));
        // A FamilyTaskDone row pairing this task with this user must appear; the wait scans every
        // row, because other rows may exist.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                JSONArray done = Cloud.rows("FamilyTaskDone");
                for (int i = 0; i < done.size(); i++) {
                    if (done.getJSONObject(i).getIntValue("tid") == tid && done.getJSONObject(i).getIntValue("uid") == mUid) {
                        return true;
                    }
                }
                return false;
            }
        });
        // A report that fails shows its message.
        offline(new Runnable() {
            public void run() {
                activity.onImageClicked(null);
            }
        }, "网络连接失败，请检查网络");
    }

    /** Runs the step with the app pointed at a port where nothing listens, and waits for the toast. */
    private static void offline(Runnable step, String toast) throws Exception {
        // Kept so that it can be restored afterwards.
        String server = System.getProperty("treeknow.server");
        // A free local port has nothing listening on it, so every request made during the step
        // fails to connect.
        System.setProperty("treeknow.server", "http://127.0.0.1:" + Cloud.freePort());
        // The finally block restores the server even when the toast never comes, so later steps
        // and tests reach the real server.
        try {
            step.run();
            awaitToast(toast);
        } finally {
            System.setProperty("treeknow.server", server);
        }
    }

    @Test
    public void loadsTheNextPageOfFamilyTasks() throws Exception {
        // Twenty-one tasks are one more than a first page of twenty.
        for (int i = 0; i < 21; i++) {
            postTask("任务" + i);
        }
        final RecyclerView list = taskList(familyTasks(), 1);
        // Taken before the footer row is bound, so only the load that the footer starts is
        // counted.
        AtomicInteger inserted = Cloud.insertedRows(list);
        // a full first page of twenty: its footer asks for the next page
        row(list, 20);
        // Twenty-two is the twenty-one tasks plus the footer.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 22;
            }
        });
        assertEquals(1, inserted.get());
        // After the second page, the footer at position 21 shows the no-more text.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.load_more_no_more),
                ((TextView) row(list, 21)).getText().toString());
    }
}
