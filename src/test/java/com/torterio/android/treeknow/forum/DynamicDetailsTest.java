/*
 * Tests the dynamic detail screen and the second-level reply thread, working on rows inserted
 * through Cloud and ForumTesting. The reply helpers store DynamicReply rows for a dynamic, some
 * with a reply_snapshot of sub-replies, and send fills in and submits the PostReplyDialog of any
 * screen. The tests check what replies store (DynamicSecondReply rows, snapshots, reply_amount,
 * the signing nickname) and what the lists show. They also check paging: ten replies per page on
 * the detail screen and twenty per page in a sub-reply thread, with the footer loading the next
 * page.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.forum.model.DynamicReply;
import com.torterio.android.treeknow.ui.forum.view.activity.DynamicDetailsActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.DynamicReplyActivity;
import com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment;
import com.torterio.android.treeknow.ui.forum.view.fragment.PostReplyDialog;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DynamicDetailsTest {

    @After
    public void tearDown() {
        ForumTesting.logout();
    }

    /**
     * A plain reply with no sub-replies shown on its row.
     */
    private static JSONObject reply(JSONObject dynamic, String content) {
        return reply(dynamic, content, null);
    }

    /** A reply to the dynamic; snapshot, when given, holds the sub-replies that its row shows. */
    private static JSONObject reply(JSONObject dynamic, String content, JSONArray snapshot) {
        // Every reply comes from uid 9402, the value later expected as to_uid of a reply to it.
        // The current time as datetime makes each later reply the newer one.
        return Cloud.insert("DynamicReply", "{\"did\":" + dynamic.getIntValue("id") + ",\"content\":\"" + content
                + "\",\"from_uid\":9402,\"form_name\":\"replier\",\"from_head\":\"\",\"read\":false,\"datetime\":"
                + System.currentTimeMillis() + (snapshot == null ? "" : ",\"reply_snapshot\":" + JSON.toJSONString(snapshot.toJSONString())) + "}");
    }

    static void send(FragmentActivity activity, String text) {
        // Runs pending main-thread work so the dialog fragment opened by the last click is
        // attached and has a view.
        ShadowLooper.idleMainLooper();
        // The dialog is found by its tag in the given activity, so send works on the detail screen
        // and on the thread screen alike.
        PostReplyDialog dialog = (PostReplyDialog) activity.getSupportFragmentManager().findFragmentByTag(PostReplyDialog.TAG);
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.dialog_post_reply_content)).setText(text);
        view.findViewById(R.id.dialog_post_reply_send).performClick();
    }

    /** Opens the feed's first dynamic and waits until the dynamic and its replies are listed. */
    private static DynamicDetailsActivity openDetails() {
        // Opens the feed's first dynamic, so the dynamic created by the test must be the newest in
        // the feed.
        DynamicDetailsActivity activity = (DynamicDetailsActivity) ForumTesting.fromFeed(
                R.id.item_dynamic_list_click, DynamicDetailsActivity.class);
        final RecyclerView list = activity.findViewById(R.id.activity_dynamic_detials_list);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // At least the dynamic, one reply and the footer must be listed before the screen
                // is returned.
                return list.getAdapter().getItemCount() >= 3;
            }
        });
        return activity;
    }

    /** The dynamic with its replies; a reply to a reply saves the second reply, updates the snapshot and the count. */
    @Test
    public void replyToAReply() {
        final User user = ForumTesting.login();
        final JSONObject dynamic = ForumTesting.dynamic(ForumTesting.unique("detail"), 9401);
        // Inserted in this order so "newer" comes first in the list, right under the dynamic.
        reply(dynamic, "older");
        final JSONObject first = reply(dynamic, "newer");

        final DynamicDetailsActivity activity = openDetails();
        final RecyclerView list = activity.findViewById(R.id.activity_dynamic_detials_list);
        // the dynamic, two replies (newest first) and the footer
        assertEquals(4, list.getAdapter().getItemCount());
        ForumTesting.layout(list);
        TextView content = list.getChildAt(1).findViewById(R.id.item_dynamic_reply_list_content);
        // Child 0 is the dynamic, so child 1 is the newest reply.
        assertEquals("newer", content.getText().toString());

        // Clicking a reply's text opens the reply dialog aimed at that reply.
        content.performClick();
        send(activity, "to you");
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The reply to a reply raises the dynamic's reply_amount from 0 to 1; this is
                // waited on as the sign that the write is done.
                return ForumTesting.row("Dynamic", "objectId", dynamic.getString("objectId")).getIntValue("reply_amount") == 1;
            }
        });
        // The second-level row is found by rid, the id of the reply it answers.
        JSONObject second = ForumTesting.row("DynamicSecondReply", "rid", first.getIntValue("id"));
        assertEquals("to you", second.getString("content"));
        assertEquals(dynamic.getIntValue("id"), second.getIntValue("did"));
        assertEquals(user.getId().intValue(), second.getIntValue("from_uid"));
        // The reply is addressed to the author of the reply it answers, the fixed 9402.
        assertEquals(9402, second.getIntValue("to_uid"));
        // The parent reply's snapshot now begins with the new sub-reply.
        JSONArray snapshot = JSON.parseArray(ForumTesting.row("DynamicReply", "objectId", first.getString("objectId")).getString("reply_snapshot"));
        assertEquals("to you", snapshot.getJSONObject(0).getString("content"));
        // the batch's answer reaches the screen after the server has stored it
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ForumTesting.layout(list);
                // The sub-reply container on the reply's row becomes visible once the new snapshot
                // is shown.
                return list.getChildAt(1).findViewById(R.id.item_dynamic_reply_list_rreply_container).getVisibility() == View.VISIBLE;
            }
        });
    }

    /** A reply to a reply is signed with the nickname the user goes by, as its snapshot is. */
    @Test
    public void aReplyToAReplyIsSignedWithTheNickname() {
        ForumTesting.login();
        String nickname = ForumTesting.unique("nick");
        // The nickname is changed after login and before the reply, so the value stored must be
        // the current one.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).updateNickName(nickname);
        final JSONObject dynamic = ForumTesting.dynamic(ForumTesting.unique("signed"), 9404);
        reply(dynamic, "hi");
        DynamicDetailsActivity activity = openDetails();
        final RecyclerView list = activity.findViewById(R.id.activity_dynamic_detials_list);
        ForumTesting.layout(list);
        list.getChildAt(1).findViewById(R.id.item_dynamic_reply_list_content).performClick();
        final String text = ForumTesting.unique("hello");
        send(activity, text);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ForumTesting.row("DynamicSecondReply", "content", text) != null;
            }
        });
        // The stored from_name must match the nickname in use at the time of sending.
        assertEquals(nickname, ForumTesting.row("DynamicSecondReply", "content", text).getString("from_name"));
    }

    /** A reply and a praise made here reach the feed's row; a reply to the new reply is in its thread. */
    @Test
    public void replyAndPraiseHereReachTheFeedRow() {
        ForumTesting.login();
        final String first = ForumTesting.unique("first");
        final String second = ForumTesting.unique("second");
        ForumTesting.dynamic(ForumTesting.unique("feedrow"), 9403);
        ForumFragment forum = ForumTesting.forumTab();
        // Tab index 1 of the forum tab is the dynamic feed.
        final RecyclerView feed = ForumTesting.tabList(forum, 1);
        feed.getChildAt(0).findViewById(R.id.item_dynamic_list_click).performClick();
        // as on a device, the screen gets its own copy of the row's dynamic
        Parcel parcel = Parcel.obtain();
        // The started intent is written to a Parcel and read back, so the detail screen gets an
        // unmarshalled copy instead of the feed's own object.
        shadowOf(forum.getActivity()).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DynamicDetailsActivity activity = Robolectric.buildActivity(DynamicDetailsActivity.class,
                Intent.CREATOR.createFromParcel(parcel)).setup().get();
        final RecyclerView list = activity.findViewById(R.id.activity_dynamic_detials_list);
        ForumTesting.layout(list);
        // The reply button on the dynamic's own row (child 0) opens a dialog for a direct reply.
        list.getChildAt(0).findViewById(R.id.item_dynamic_reply_list_main_rely_click).performClick();
        send(activity, first);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ForumTesting.layout(list);
                // The new reply appears as child 1 once it is saved.
                return first.equals(((TextView) list.getChildAt(1).findViewById(R.id.item_dynamic_reply_list_content)).getText().toString());
            }
        });
        // Praise on the dynamic's row; the feed row must then show one reply and one praise, even
        // though the detail screen works on a copy.
        list.getChildAt(0).findViewById(R.id.item_dynamic_reply_list_main_praise_click).performClick();
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ForumTesting.layout(feed);
                View row = feed.getChildAt(0);
                return "1".equals(((TextView) row.findViewById(R.id.item_dynamic_list_rely_num)).getText().toString())
                        && "1".equals(((TextView) row.findViewById(R.id.item_dynamic_list_praise_num)).getText().toString());
            }
        });

        // The reply just made here can be replied to, and the new sub-reply's rid must be that
        // reply's id.
        list.getChildAt(1).findViewById(R.id.item_dynamic_reply_list_content).performClick();
        send(activity, second);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ForumTesting.row("DynamicSecondReply", "content", second) != null;
            }
        });
        assertEquals(ForumTesting.row("DynamicReply", "content", first).getIntValue("id"),
                ForumTesting.row("DynamicSecondReply", "content", second).getIntValue("rid"));
    }

    /** Replies come ten a page; the second-level thread twenty a page, and replying there adds one. */
    @Test
    public void secondLevelThread() {
        ForumTesting.login();
        // The dynamic is stored with reply_amount 6, the same number later expected in the thread
        // screen's title.
        final JSONObject dynamic = Cloud.insert("Dynamic", "{\"content\":\"" + ForumTesting.unique("thread")
                + "\",\"uid\":9501,\"name\":\"p\",\"head\":\"\",\"datetime\":1,\"praise_amount\":0,"
                + "\"reply_amount\":6,\"share_amount\":0}");
        // twenty-one sub-replies, newest first
        JSONArray seconds = new JSONArray();
        // add(0, ...) puts each new item in front, so index 0 holds r20 and index 20 holds r0;
        // from_uid of ri is 9500+i.
        for (int i = 0; i < 21; i++) {
            seconds.add(0, JSON.parseObject("{\"did\":" + dynamic.getIntValue("id") + ",\"content\":\"r" + i + "\",\"from_uid\":"
                    + (9500 + i) + ",\"from_name\":\"n" + i + "\",\"from_head\":\"\",\"to_uid\":9402,\"to_name\":\"replier\","
                    + "\"to_head\":\"\",\"datetime\":" + System.currentTimeMillis() + "}"));
        }
        // the oldest reply shows its one sub-reply whole; the newest shows five of its twenty-one
        reply(dynamic, "partial", new JSONArray(seconds.subList(20, 21)));
        for (int i = 0; i < 9; i++) {
            reply(dynamic, "plain" + i);
        }
        // subList(0, 5) is r20 to r16. "first" is the newest reply and shows five of twenty-one,
        // so its "more" link must show.
        final JSONObject first = reply(dynamic, "first", new JSONArray(seconds.subList(0, 5)));
        // Counting down stores r0 first and r20 last, so r20 is the newest sub-reply, and each is
        // tied to "first" by rid.
        for (int i = 20; i >= 0; i--) {
            seconds.getJSONObject(i).put("rid", first.getIntValue("id"));
            Cloud.insert("DynamicSecondReply", seconds.getJSONObject(i).toJSONString());
        }

        DynamicDetailsActivity details = openDetails();
        final RecyclerView replies = details.findViewById(R.id.activity_dynamic_detials_list);
        // Counts item insertions into the list's adapter from here on, so the load-more page can
        // be checked as one insertion.
        final AtomicInteger inserted = Cloud.insertedRows(replies);
        // the dynamic, ten replies and the footer; the footer brings the eleventh
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ForumTesting.layout(replies);
                // Eleven replies in all: ten come on the first page ("first" and nine plain), and
                // the footer loads "partial" as the eleventh.
                return replies.getAdapter().getItemCount() == 1 + 11 + 1;
            }
        });
        // The second page arrives as exactly one insertion.
        assertEquals(1, inserted.get());
        ForumTesting.layout(replies);
        // Child 11 is "partial", whose snapshot is whole, so its "more" link stays hidden.
        assertEquals(View.GONE, replies.getChildAt(11).findViewById(R.id.item_dynamic_reply_list_rreply_more).getVisibility());
        // Child 1 is "first", whose snapshot shows only five of its sub-replies.
        View more = replies.getChildAt(1).findViewById(R.id.item_dynamic_reply_list_rreply_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        final DynamicReplyActivity activity = (DynamicReplyActivity) ForumTesting.next(details, DynamicReplyActivity.class);
        assertEquals(String.format(activity.getString(R.string.reply_count_title), 6),
                ((Toolbar) activity.findViewById(R.id.activity_dynamic_reply_toolbar)).getTitle().toString());
        final RecyclerView list = activity.findViewById(R.id.activity_dynamic_reply_list);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Twenty sub-replies fill the first page of the thread, followed by the footer.
        assertEquals(20 + 1, list.getAdapter().getItemCount());
        final AtomicInteger thread = Cloud.insertedRows(list);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ForumTesting.layout(list);
                // The footer loads the twenty-first, again as one insertion.
                return list.getAdapter().getItemCount() == 21 + 1;
            }
        });
        assertEquals(1, thread.get());
        // The thread lists newest first, so child 0 is r20.
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.item_dynamic_rreply_list_content)).getText().toString().contains("r20"));

        list.getChildAt(0).findViewById(R.id.item_dynamic_rreply_list_head).performClick();
        // Clicking the head opens the author's page with uid 9520, which is 9500 + 20 for r20.
        assertEquals(9520, shadowOf(activity).getNextStartedActivity().getIntExtra("uid", -1));

        // Replying to r20 adds a twenty-second sub-reply under "first", addressed to r20's author
        // 9520.
        list.getChildAt(0).findViewById(R.id.item_dynamic_rreply_list_click).performClick();
        send(activity, "me too");
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ForumTesting.count("DynamicSecondReply", "rid", first.getIntValue("id")) == 22;
            }
        });
        assertEquals(9520, ForumTesting.row("DynamicSecondReply", "content", "me too").getIntValue("to_uid"));

    }
}
