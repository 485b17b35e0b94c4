/*
 * Drives the forum tab's dynamics page under Robolectric, against rows seeded through ForumTesting
 * and Cloud. Each test logs a fresh user in, seeds Dynamic rows, opens the forum tab and turns its
 * pager to page 1. It then waits through Cloud.await for the list's adapter before reading any
 * rows. The paging test checks that the second page arrives as row insertions. The other test
 * praises and replies to the top row, checking both the views and the stored Dynamic and
 * DynamicReply rows.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment;
import com.torterio.android.treeknow.ui.forum.view.fragment.PostReplyDialog;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.views.emoji.category.PeopleCategory;
import com.torterio.android.treeknow.views.emoji.view.EmojiKeyboardLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DynamicFeedTest {

    @After
    public void tearDown() {
        // Clearing the user after every test keeps UserManager's shared instance from carrying
        // this login into the next test.
        ForumTesting.logout();
    }

    /** The feed comes ten a page; the rows of the next page are inserted below. */
    @Test
    public void theFeedLoadsItsNextPage() {
        ForumTesting.login();
        // Eleven rows is one more than a page of ten, so a second page exists to be loaded.
        for (int i = 0; i < 11; i++) {
            ForumTesting.dynamic(ForumTesting.unique("page"), 9302);
        }
        ForumFragment forum = ForumTesting.forumTab();
        ((ViewPager) forum.getView().findViewById(R.id.fragment_forum_viewpager)).setCurrentItem(1);
        // Page 1 of the pager is the dynamics list; idling the main looper runs the posted work
        // that builds it.
        ShadowLooper.idleMainLooper();
        final RecyclerView list = forum.getView().findViewById(R.id.fragment_dynamic_listview);
        Cloud.await(() -> list.getAdapter() != null);
        // The first page shows ten rows plus one further item, so the eleventh row is not yet in
        // the adapter.
        assertEquals(10 + 1, list.getAdapter().getItemCount());
        // Counts the rows the adapter reports as inserted from here on.
        AtomicInteger inserted = Cloud.insertedRows(list);
        Cloud.await(() -> {
            // Each check lays the list out again, so rows near the end are bound and the next page
            // can be requested.
            ForumTesting.layout(list);
            return list.getAdapter().getItemCount() > 10 + 1;
        });
        // The growth past 11 items must equal the reported insertions, so the next page is added
        // as inserted rows rather than by resetting the list.
        assertEquals(list.getAdapter().getItemCount() - (10 + 1), inserted.get());
    }

    /** The dynamics feed; praise; a reply through the dialog with the emoji keyboard (blank text keeps send off). */
    @Test
    public void praiseAndReplyFromTheFeed() {
        final User user = ForumTesting.login();
        final String content = ForumTesting.unique("feed");
        // The returned row carries the objectId and id used later to find this dynamic and its
        // reply.
        final JSONObject dynamic = ForumTesting.dynamic(content, 9301);

        ForumFragment forum = ForumTesting.forumTab();
        ((ViewPager) forum.getView().findViewById(R.id.fragment_forum_viewpager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        final RecyclerView list = forum.getView().findViewById(R.id.fragment_dynamic_listview);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Row views exist only after a layout pass; child 0 is expected to be the dynamic just
        // seeded.
        ForumTesting.layout(list);
        final View row = list.getChildAt(0);
        assertEquals(content, ((TextView) row.findViewById(R.id.item_dynamic_list_content)).getText().toString());

        row.findViewById(R.id.item_dynamic_list_praise_click).performClick();
        // Waits until both the stored praise_amount and the row's shown count read 1, laying the
        // list out again on each check so the rebound row is read.
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ForumTesting.layout(list);
                return ForumTesting.row("Dynamic", "objectId", dynamic.getString("objectId")).getIntValue("praise_amount") == 1
                        && "1".equals(((TextView) list.getChildAt(0).findViewById(R.id.item_dynamic_list_praise_num)).getText().toString());
            }
        });

        list.getChildAt(0).findViewById(R.id.item_dynamic_list_rely_click).performClick();
        ShadowLooper.idleMainLooper();
        // The reply dialog is looked up by its tag once the looper has run the click's work.
        PostReplyDialog dialog = (PostReplyDialog) forum.getActivity().getSupportFragmentManager().findFragmentByTag(PostReplyDialog.TAG);
        View view = dialog.getView();
        Button send = view.findViewById(R.id.dialog_post_reply_send);
        EditText input = view.findViewById(R.id.dialog_post_reply_content);
        // Send starts disabled and stays so for spaces only, so a blank reply cannot be sent.
        assertFalse(send.isEnabled());
        input.setText("   ");
        assertFalse(send.isEnabled());

        view.findViewById(R.id.dialog_post_reply_emoji).performClick();
        EmojiKeyboardLayout keyboard = view.findViewById(R.id.dialog_post_reply_emoticon);
        // The emoji button shows the keyboard inside the dialog.
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        input.setText("hi");
        // The cursor sits after "hi", so the emoji goes at the end and the text becomes "hi" plus
        // the emoji's unicode.
        input.setSelection(2);
        keyboard.onEmojiClicked(PeopleCategory.DATA[0]);
        final String text = "hi" + PeopleCategory.DATA[0].getUnicode();
        assertEquals(text, input.getText().toString());
        // the emoji is drawn as its image
        assertEquals(1, input.getText().getSpans(0, text.length(), android.text.style.ImageSpan.class).length);
        assertTrue(send.isEnabled());
        // emoji input stops at 100 chars
        String full = new String(new char[99]).replace('\0', 'a');
        input.setText(full);
        input.setSelection(99);
        keyboard.onEmojiClicked(PeopleCategory.DATA[1]);
        // The text is unchanged, so an emoji that would pass the limit is left out entirely rather
        // than cut short.
        assertEquals(full, input.getText().toString());
        // Restores the valid reply before sending.
        input.setText(text);

        send.performClick();
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stored reply_amount reaching 1 shows the reply was saved.
                return ForumTesting.row("Dynamic", "objectId", dynamic.getString("objectId")).getIntValue("reply_amount") == 1;
            }
        });
        // The reply is found by its did matching the dynamic's numeric id; form_name is the key
        // under which the sender's nickname is stored.
        JSONObject reply = ForumTesting.row("DynamicReply", "did", dynamic.getIntValue("id"));
        assertEquals(text, reply.getString("content"));
        assertEquals(user.getId().intValue(), reply.getIntValue("from_uid"));
        assertEquals(user.getNickname(), reply.getString("form_name"));
    }
}
