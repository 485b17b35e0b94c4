/*
 * Helpers shared by the family tests, imported statically. They make users straight in the
 * server's User table, call its API over HTTP, log a user in through UserManager, and walk the
 * screens from the welcome screen to the family home and task list. The screen helpers chain:
 * familyTasks calls familyHome, which calls treeTab and then mainFromStart. Each step uses follow
 * to build the activity that the previous one started. login has to run before the screen helpers
 * so the home loads that user's family.
 */
package com.torterio.android.treeknow.family;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyHomeActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyTaskActivity;
import com.torterio.android.treeknow.ui.game.view.activity.SelectTreeActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

/**
 * Test support of the family tests: users and families made through the cloud stand-in's API.
 */
final class FamilyCloud {

    /**
     * Seeded from the clock modulo 1000000 and pre-incremented by newPhone, so numbers within a
     * run do not repeat; a seed of 123456 yields 13900123457 first.
     */
    private static int sPhone = (int) (System.currentTimeMillis() % 1000000);

    /** A registered user with a fresh phone number; returns its id. */
    static int newUser(String nickname) throws Exception {
        // The nickname is put into the JSON as given, so it must not contain quotes or
        // backslashes.
        return Cloud.insert("User", "{\"phonenum\":\"" + newPhone() + "\",\"nickname\":\"" + nickname + "\"}").getIntValue("id");
    }

    static String newPhone() {
        // Eleven digits: the prefix 139 plus the counter zero-padded to eight.
        return "139" + String.format("%08d", ++sPhone);
    }

    static String phoneOf(int uid) {
        // Scans every User row; returns null when the uid is not found.
        JSONArray users = Cloud.rows("User");
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getIntValue("id") == uid) {
                return users.getJSONObject(i).getString("phonenum");
            }
        }
        return null;
    }

    /** Calls /api/id with the key, value pairs; returns the envelope {code, message, data, extra}. */
    static JSONObject call(String id, Object... params) throws Exception {
        StringBuilder query = new StringBuilder();
        // params alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException;
        // only values are URL-encoded, keys go in as given.
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        // Goes through HttpManager.resolveUrl, so the request is sent wherever that method maps
        // the app's base address.
        String url = HttpManager.resolveUrl("http://server.app.example/api/" + id + query);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // HttpURLConnection throws IOException here for an error status, so a failed call surfaces
        // as an exception rather than an envelope.
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Reads until read returns -1 and decodes only after every byte is in, so a UTF-8
        // character split across buffers stays whole.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return JSON.parseObject(out.toString("UTF-8"));
    }

    static int createFamily(int uid, int category) throws Exception {
        // Every family gets the same surname and name, which tests later expect joined as chief
        // and poster names.
        JSONObject r = call("5b8f7a699af32", "uid", uid, "family_name", "", "surname", "李", "name", "雷", "category", category);
        // The whole response is the assertion message, so a refused create shows its envelope.
        assertEquals(r.toJSONString(), 0, r.getIntValue("code"));
        return r.getJSONObject("data").getIntValue("fid");
    }

    static JSONObject addMember(int uid, int fid, String phone, int gen, int spouse) throws Exception {
        return call("5b8f7afe5b1bd", "fid", fid, "uid", uid, "surname", "李", "name", "某" + gen, "phone", phone,
                "generational_code", gen, "spouse", spouse);
    }

    /** Logs in the user uid as the app keeps it. */
    static User login(Context context, int uid) {
        JSONArray users = Cloud.rows("User");
        for (int i = 0; i < users.size(); i++) {
            if (users.getJSONObject(i).getIntValue("id") == uid) {
                // The server row is mapped onto User and stored in UserManager, where the app
                // keeps its logged-in user.
                User user = users.getJSONObject(i).toJavaObject(User.class);
                UserManager.getInstance(context).setUser(user);
                return user;
            }
        }
        throw new IllegalArgumentException("no user " + uid);
    }

    /** The program from its start: the welcome screen's skip opens MainActivity. */
    static MainActivity mainFromStart() {
        SelectTreeActivity welcome = Robolectric.buildActivity(SelectTreeActivity.class).setup().get();
        // The skip click records the start of MainActivity, which follow then builds.
        welcome.onSkipClicked(null);
        return follow(welcome, MainActivity.class);
    }

    /** MainActivity's Tree tab, from the start. */
    static MainActivity treeTab() {
        MainActivity main = mainFromStart();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("tree");
        // Idling lets the tab switch finish before the Tree tab's views are used.
        ShadowLooper.idleMainLooper();
        return main;
    }

    /** The family home as the Tree tab's enter button opens it (logged in). */
    static FamilyHomeActivity familyHome() {
        MainActivity main = treeTab();
        main.findViewById(R.id.fragment_tree_enter).performClick();
        return follow(main, FamilyHomeActivity.class);
    }

    /** The family's task screen as the family home's task entry opens it. */
    static FamilyTaskActivity familyTasks() {
        final FamilyHomeActivity home = familyHome();
        // The task entry lies in the functions panel, so the helper waits until that panel exists
        // and is visible before clicking.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                View functions = home.findViewById(R.id.fragment_family_member_functions);
                return functions != null && functions.getVisibility() == View.VISIBLE;
            }
        });
        home.findViewById(R.id.fragment_family_member_family_task).performClick();
        return follow(home, FamilyTaskActivity.class);
    }

    /** The loaded list of the task screen's page (0 system tasks, 1 family tasks). */
    static RecyclerView taskList(final FamilyTaskActivity tasks, final int page) {
        ((ViewPager) tasks.findViewById(R.id.activity_family_task_viewpager)).setCurrentItem(page);
        final RecyclerView[] list = new RecyclerView[1];
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                for (Fragment f : tasks.getSupportFragmentManager().getFragments()) {
                    // Page 0 shows type 1 and page 1 shows type 0, hence 1 - page; only fragments
                    // that have a view count, and the last match wins.
                    if (f.getView() != null && f.getArguments().getInt("type") == 1 - page) {
                        list[0] = (RecyclerView) f.getView().findViewById(R.id.fragment_family_task_list_listview);
                    }
                }
                // Ready once the list exists and has an adapter; the array carries it out of the
                // Callable.
                return list[0] != null && list[0].getAdapter() != null;
            }
        });
        return list[0];
    }

    /** Starts the activity the screen from started last, which must be a cls. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Each call consumes the next recorded start, so calls must follow the order in which
        // screens started activities.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // Built from the captured intent so its extras reach the new activity; setup runs it
        // through resume.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** Idles the main looper until the newest toast says text. */
    static void awaitToast(final String text) {
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Row i of a RecyclerView, created and bound by its adapter. */
    static View row(RecyclerView list, int i) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Created and bound directly without layout, so the returned row is not attached to the
        // list.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Clicks row i of the first list in the dialog (board items, single-choice items). */
    static void clickListItem(Dialog dialog, int i) {
        ListView list = findList(dialog.getWindow().getDecorView());
        // The click reaches the list's item listener with no row view, and with i as both position
        // and id.
        list.performItemClick(null, i, i);
    }

    private static ListView findList(View view) {
        // Depth-first in child order; returns the first ListView found, or null if none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
