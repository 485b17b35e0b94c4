/*
 * Robolectric tests send requests through HttpManager.sendHttpRequest and check what reaches
 * HttpConnectCallback. The system property treeknow.server names the server that answers, whatever
 * host the entry URL gives: one test points it at a free port with nothing listening, the other
 * starts its own CloudServer with a "members" handler there. setUp saves the property and tearDown
 * stops any server and restores it, so neither test leaks its setting. send wraps each request
 * with an always-active ActivityFragmentActive and blocks through Cloud.await on an Outcome until
 * one callback fires.
 */
package com.torterio.android.treeknow.data;

import android.content.Context;

import com.torterio.android.treeknow.http.HttpConnectCallback;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.http.HttpRequestEntry;
import com.torterio.android.treeknow.http.HttpResponseEntry;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.ApiHandler;
import stubserver.ApiReply;
import stubserver.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app's HTTP layer against a cloud stand-in of its own (a free port), and with none. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * A bean with uid and name that binds both the items of the envelope's data list and its extra
     * object.
     */
    public static class Member {
        private int uid;
        private String name;

        public int getUid() {
            return uid;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    private String mSaved;
    private CloudServer mServer;

    @Before
    public void setUp() {
        // Saves the previous value, null when the property was unset, for tearDown to restore.
        mSaved = System.getProperty("treeknow.server");
    }

    @After
    public void tearDown() {
        // Only the envelope test starts a server; the other leaves mServer null.
        if (mServer != null) {
            mServer.stop();
        }
        // System.setProperty throws on a null value, so an unset property is cleared instead.
        if (mSaved == null) {
            System.clearProperty("treeknow.server");
        } else {
            System.setProperty("treeknow.server", mSaved);
        }
    }

    private static final class Outcome implements Callable<Boolean> {
        /**
         * Volatile because the callbacks can run on another thread; setting either field ends the
         * wait.
         */
        volatile HttpResponseEntry ok;
        volatile HttpError error;

        @Override
        public Boolean call() {
            return ok != null || error != null;
        }
    }

    private static Outcome send(HttpRequestEntry entry, Class<?> data, Class<?> extra) {
        final Outcome o = new Outcome();
        // Always reports active and uses the Robolectric application as its context.
        ActivityFragmentActive active = new ActivityFragmentActive() {
            @Override
            public boolean isActive() {
                return true;
            }

            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }
        };
        // data is the class the envelope's data is bound to, and extra the class for its extra;
        // null means no extra is bound.
        HttpManager.getInstance(active.getContext()).sendHttpRequest(active, entry, data, extra, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry e) {
                o.ok = e;
            }

            @Override
            public void onRequestFailure(HttpError e) {
                o.error = e;
            }
        });
        // Blocks until onRequestOk or onRequestFailure has stored its value.
        Cloud.await(o);
        return o;
    }

    @Test
    public void noServerGivesMinusFour() throws Exception {
        // A free port with nothing bound, so the connection is refused.
        System.setProperty("treeknow.server", "http://127.0.0.1:" + Cloud.freePort());
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.example/api/5b91d6dadcf74");
        entry.addRequestParam("uid", 1 + "");
        Outcome o = send(entry, Member.class, null);
        assertNull(o.ok);
        // The failure arrives through onRequestFailure with code -4, and o.ok stays null.
        assertEquals(-4, o.error.getErrorCode());
    }

    @Test
    public void envelopeIsReadIntoListsObjectsAndErrorExtras() throws Exception {
        String url = "http://127.0.0.1:" + Cloud.freePort();
        mServer = new CloudServer(url);
        mServer.api("members", new ApiHandler() {
            @Override
            public ApiReply handle(Map<String, String> params) {
                // A request without uid gets error 2111 with the extra {"to_uid": 9}.
                if (params.get("uid") == null) {
                    Map<String, Object> extra = new HashMap<>();
                    extra.put("to_uid", 9);
                    return ApiReply.error(2111, "已关联", extra);
                }
                List<Map<String, Object>> list = new ArrayList<>();
                Map<String, Object> m = new HashMap<>();
                // Echoes uid and name back; the same map is both the single list item and the
                // extra.
                m.put("uid", Integer.parseInt(params.get("uid")));
                m.put("name", params.get("name"));
                list.add(m);
                return ApiReply.ok(list, m);
            }
        });
        mServer.start();
        System.setProperty("treeknow.server", url);

        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        // The URL's host differs from the server set above, yet the request is answered by the
        // "members" handler registered there.
        entry.setUrl("https://api.clan.example/api/members");
        entry.addRequestParam("uid", 5 + "");
        // A space, an ampersand and non-ASCII text check that the parameter is encoded and decoded
        // intact; an unescaped & would split the value.
        entry.addRequestParam("name", "张 三&");
        Outcome o = send(entry, Member.class, Member.class);
        @SuppressWarnings("unchecked")
        List<Member> members = (List<Member>) o.ok.getData();
        assertEquals(5, members.get(0).getUid());
        assertEquals("张 三&", members.get(0).getName());
        // The extra is bound as a single Member, as the extra class passed to send requires.
        assertEquals("张 三&", ((Member) o.ok.getExtra()).getName());

        // A GET with no parameters reaches the handler's error branch because uid is missing.
        HttpRequestEntry bad = new HttpRequestEntry();
        bad.setMethod(HttpRequestEntry.Method.GET);
        bad.setUrl("http://server.app.example/api/members");
        Outcome e = send(bad, Member.class, null);
        assertEquals(2111, e.error.getErrorCode());
        assertEquals("已关联", e.error.getErrorMsg());
        // The error's extra arrives as a JSON string and is parsed back here to read to_uid.
        assertEquals(9, com.alibaba.fastjson.JSONObject.parseObject(e.error.getExtra()).getIntValue("to_uid"));
    }
}
