package com.torterio.android.treeknow.family;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.register.model.User;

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

    private static int sPhone = (int) (System.currentTimeMillis() % 1000000);

    /** A registered user with a fresh phone number; returns its id. */
    static int newUser(String nickname) throws Exception {
        return Cloud.insert("User", "{\"phonenum\":\"" + newPhone() + "\",\"nickname\":\"" + nickname + "\"}").getIntValue("id");
    }

    static String newPhone() {
        return "139" + String.format("%08d", ++sPhone);
    }

    static String phoneOf(int uid) {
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
        for (int i = 0; i < params.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(params[i]).append('=')
                    .append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("treeknow.server", "http://127.0.0.1:8765")
                + "/api/" + id + query).openConnection();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return JSON.parseObject(out.toString("UTF-8"));
    }

    static int createFamily(int uid, int category) throws Exception {
        JSONObject r = call("5b8f7a699af32", "uid", uid, "family_name", "", "surname", "李", "name", "雷", "category", category);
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
                User user = users.getJSONObject(i).toJavaObject(User.class);
                UserManager.getInstance(context).setUser(user);
                return user;
            }
        }
        throw new IllegalArgumentException("no user " + uid);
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
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    /** Clicks row i of the first list in the dialog (board items, single-choice items). */
    static void clickListItem(Dialog dialog, int i) {
        ListView list = findList(dialog.getWindow().getDecorView());
        list.performItemClick(null, i, i);
    }

    private static ListView findList(View view) {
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
