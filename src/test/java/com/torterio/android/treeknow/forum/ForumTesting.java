/*
 * Shared helpers for the forum tests. They seed User, Article and Dynamic rows through
 * Cloud.insert, sign a user in through UserManager, and read stored rows back through Cloud.rows.
 * They also drive the app from SelectTreeActivity into MainActivity's forum or mine tab.
 * Navigation chains through next, which checks that the expected activity was started and builds
 * it from that intent, so forumTab, createFromMine and fromFeed each run from a fresh launcher.
 * Seed helpers build JSON by string concatenation, so text passed to them must hold no quote or
 * backslash.
 */
package com.torterio.android.treeknow.forum;

import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment;
import com.torterio.android.treeknow.ui.game.view.activity.SelectTreeActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Seeds the cloud stand-in for the forum tests and logs a user in.
 */
final class ForumTesting {

    /**
     * Shared counter for unique and login; being atomic, each increment yields a new value.
     */
    private static final AtomicInteger SEQ = new AtomicInteger();

    private ForumTesting() {
    }

    /** A word no other row holds, for titles and names. */
    static String unique(String prefix) {
        // For example, prefix "page", a nanoTime ending 123456 and counter 7 give "page123456x7";
        // the counter suffix keeps results distinct even when the time part repeats.
        return prefix + System.nanoTime() % 1000000 + "x" + SEQ.incrementAndGet();
    }

    static User login() {
        Cloud.ensureUp();
        String name = unique("user");
        // The phone number is "139" then 10000000 plus the counter, so counter 3 gives
        // "13910000003"; eight digits follow 139 while the counter stays below 90000000.
        JSONObject row = Cloud.insert("User", "{\"phonenum\":\"139" + (10000000 + SEQ.incrementAndGet()) + "\","
                + "\"nickname\":\"" + name + "\",\"user_name\":\"" + name + "\",\"sign\":\"hello\",\"sex\":0,"
                + "\"headimg\":\"http://127.0.0.1/none.png\"}");
        // The inserted row is mapped to User, so the User carries the fields the stored row has,
        // such as its id.
        User user = row.toJavaObject(User.class);
        // Sets this user on UserManager, which the app reads as the signed-in user.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    static void logout() {
        // Passing null clears the signed-in user.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(null);
    }

    static JSONObject article(String title, int anchorId) {
        Cloud.ensureUp();
        // Datetime is the current time in milliseconds; the praise and watch counts start at 0.
        return Cloud.insert("Article", "{\"title\":\"" + title + "\",\"anchor_id\":" + anchorId
                + ",\"anchor_name\":\"anchor" + anchorId + "\",\"anchor_head\":\"\",\"cover\":\"\","
                + "\"content\":\"<p>" + title + " body</p>\",\"datetime\":" + System.currentTimeMillis()
                + ",\"praise_num\":0,\"watch_num\":0}");
    }

    static JSONObject dynamic(String content, int uid) {
        Cloud.ensureUp();
        // Follows the shape of article for the Dynamic table: the praise, reply and share counts
        // start at 0, which the feed test waits to see rise to 1.
        return Cloud.insert("Dynamic", "{\"content\":\"" + content + "\",\"uid\":" + uid + ",\"name\":\"poster" + uid
                + "\",\"head\":\"\",\"datetime\":" + System.currentTimeMillis()
                + ",\"praise_amount\":0,\"reply_amount\":0,\"share_amount\":0}");
    }

    /** The stored row of the table whose key equals value, or null. */
    static JSONObject row(String table, String key, Object value) {
        JSONArray rows = Cloud.rows(table);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            // Both sides are compared as strings, so an int value matches a key stored as a number
            // or as text. The value must not be null, since toString is called on it. The first
            // match in stored order is returned.
            if (value.toString().equals(String.valueOf(row.get(key)))) {
                return row;
            }
        }
        return null;
    }

    static int count(String table, String key, Object value) {
        JSONArray rows = Cloud.rows(table);
        int n = 0;
        for (int i = 0; i < rows.size(); i++) {
            // Matches exactly as row does, but counts every match instead of stopping at the
            // first.
            if (value.toString().equals(String.valueOf(rows.getJSONObject(i).get(key)))) {
                n++;
            }
        }
        return n;
    }

    /** Lays the list out so its rows exist as views. */
    static void layout(RecyclerView list) {
        // Exact specs of 1080 by 20000 pixels give the list a fixed, tall size, so many rows fit
        // and are created as child views in one pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // Layout must follow measure; without it the list has no child views to read.
        list.layout(0, 0, 1080, 20000);
    }

    /** Taps button index of the open ActionSheet. */
    static void clickSheet(FragmentActivity activity, int index) {
        // Idles first so a pending sheet transaction has run and the fragment tagged action_sheet
        // can be found.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("action_sheet")).getDialog();
        ViewGroup content = dialog.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(index).performClick();
        // Idles again so work posted by the click runs before the caller checks the results.
        ShadowLooper.idleMainLooper();
    }

    /** Tells a rich editor its body changed, as its page script does. */
    static void editorChanged(WebView editor, String html) {
        Shadows.shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode(html));
    }

    /** A small real PNG file. */
    static File png(File dir, String name) {
        File file = new File(dir, name);
        // A 4 by 4 ARGB bitmap is enough for a valid PNG; the quality of 100 is ignored, since PNG
        // is lossless.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // The IOException is rethrown unchecked so callers need not declare it.
            throw new IllegalStateException(e);
        }
        return file;
    }

    /** Whether the cloud stand-in serves the stored file URL. */
    static boolean served(String url) {
        try {
            // resolveUrl turns the stored URL into one that can be requested; getResponseCode is
            // what sends the request.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                    com.torterio.android.treeknow.http.HttpManager.resolveUrl(url)).openConnection();
            // Only a 200 counts; any other status, or an IOException, gives false.
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /** From the start: the launcher's skip opens MainActivity, whose third tab is the forum. */
    static ForumFragment forumTab() {
        Cloud.ensureUp();
        // setup takes the launcher through create, start and resume, so its skip view exists and
        // can be clicked.
        SelectTreeActivity launcher = org.robolectric.Robolectric.buildActivity(SelectTreeActivity.class).setup().get();
        launcher.findViewById(com.torterio.android.treeknow.R.id.activity_select_tree_skip).performClick();
        // next checks that the skip started MainActivity, then builds it from that intent.
        MainActivity main = (MainActivity) next(launcher, MainActivity.class);
        ShadowLooper.idleMainLooper();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("forum");
        ShadowLooper.idleMainLooper();
        // The fragment is found by the same tag that selected the tab.
        return (ForumFragment) main.getSupportFragmentManager().findFragmentByTag("forum");
    }

    /** Builds the activity the given one started last, which must be of class cls. */
    static android.app.Activity next(android.app.Activity from, Class<? extends android.app.Activity> cls) {
        android.content.Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Fails when nothing was started or when another class was; the message then shows that
        // intent, or null.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
        }
        // Building from the intent passes its extras to the new activity; setup runs it through to
        // resumed.
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The forum tab's list on page (0 articles, 1 dynamics), loaded. */
    static RecyclerView tabList(ForumFragment forum, int page) {
        ((android.support.v4.view.ViewPager) forum.getView().findViewById(com.torterio.android.treeknow.R.id.fragment_forum_viewpager)).setCurrentItem(page);
        ShadowLooper.idleMainLooper();
        // Page 0 selects the articles list; any other page selects the dynamics list.
        final RecyclerView list = forum.getView().findViewById(page == 0
                ? com.torterio.android.treeknow.R.id.fragmnet_article_listview : com.torterio.android.treeknow.R.id.fragment_dynamic_listview);
        Cloud.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Laid out before returning, so callers can read rows through getChildAt.
        layout(list);
        return list;
    }

    /** From the start (logged in): the mine tab's row opens a list whose add menu opens the create screen. */
    static android.app.Activity createFromMine(int rowId, Class<? extends android.app.Activity> list, int toolbarId,
                                               Class<? extends android.app.Activity> create) {
        ForumFragment forum = forumTab();
        android.support.v4.app.FragmentActivity main = forum.getActivity();
        ((android.widget.TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine");
        ShadowLooper.idleMainLooper();
        // This row's click must start the list activity, which next checks.
        main.getSupportFragmentManager().findFragmentByTag("mine").getView().findViewById(rowId).performClick();
        android.app.Activity mine = next(main, list);
        ((android.support.v7.widget.Toolbar) mine.findViewById(toolbarId)).getMenu().performIdentifierAction(
                com.torterio.android.treeknow.R.id.menu_add, 0);
        // Runs the toolbar's menu_add item as if it were chosen, then expects it to have started
        // the create activity, which is built and returned.
        return next(mine, create);
    }

    /** From the start: the newest dynamic of the forum tab's feed; clickId is a view of its row. */
    static android.app.Activity fromFeed(int clickId, Class<? extends android.app.Activity> cls) {
        ForumFragment forum = forumTab();
        RecyclerView list = tabList(forum, 1);
        // Child 0 is the top row of the dynamics page once tabList has laid the list out.
        list.getChildAt(0).findViewById(clickId).performClick();
        return next(forum.getActivity(), cls);
    }
}
