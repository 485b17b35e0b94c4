package com.torterio.android.treeknow.forum;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.register.model.User;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Seeds the cloud stand-in for the forum tests and logs a user in.
 */
final class ForumTesting {

    private static final AtomicInteger SEQ = new AtomicInteger();

    private ForumTesting() {
    }

    /** A word no other row holds, for titles and names. */
    static String unique(String prefix) {
        return prefix + System.nanoTime() % 1000000 + "x" + SEQ.incrementAndGet();
    }

    static User login() {
        Cloud.ensureUp();
        String name = unique("user");
        JSONObject row = Cloud.insert("User", "{\"phonenum\":\"139" + (10000000 + SEQ.incrementAndGet()) + "\","
                + "\"nickname\":\"" + name + "\",\"user_name\":\"" + name + "\",\"sign\":\"hello\",\"sex\":0,"
                + "\"headimg\":\"http://127.0.0.1/none.png\"}");
        User user = row.toJavaObject(User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    static void logout() {
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(null);
    }

    static JSONObject article(String title, int anchorId) {
        Cloud.ensureUp();
        return Cloud.insert("Article", "{\"title\":\"" + title + "\",\"anchor_id\":" + anchorId
                + ",\"anchor_name\":\"anchor" + anchorId + "\",\"anchor_head\":\"\",\"cover\":\"\","
                + "\"content\":\"<p>" + title + " body</p>\",\"datetime\":" + System.currentTimeMillis()
                + ",\"praise_num\":0,\"watch_num\":0}");
    }

    static JSONObject dynamic(String content, int uid) {
        Cloud.ensureUp();
        return Cloud.insert("Dynamic", "{\"content\":\"" + content + "\",\"uid\":" + uid + ",\"name\":\"poster" + uid
                + "\",\"head\":\"\",\"datetime\":" + System.currentTimeMillis()
                + ",\"praise_amount\":0,\"reply_amount\":0,\"share_amount\":0}");
    }

    /** The stored row of the table whose key equals value, or null. */
    static JSONObject row(String table, String key, Object value) {
        JSONArray rows = Cloud.rows(table);
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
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
            if (value.toString().equals(String.valueOf(rows.getJSONObject(i).get(key)))) {
                n++;
            }
        }
        return n;
    }

    /** Lays the list out so its rows exist as views. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }
}
