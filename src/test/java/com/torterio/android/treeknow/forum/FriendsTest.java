/*
 * Exercises the friends screen reached from the forum tab for a logged-in user. Two Friend rows
 * are seeded in the cloud, the list is awaited and laid out, and then one row's follow button
 * unfollows and follows again while the cloud rows are checked through Cloud.await. Finally a tap
 * on a row is checked for the intent it starts, and ForumTesting.logout runs after each test to
 * end the login made by login().
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.view.activity.FriendsActivity;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.user.view.activity.UserDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    @After
    public void tearDown() {
        ForumTesting.logout();
    }

    /** My friends with the index bar; unfollow and follow again; a tap opens the friend's page. */
    @Test
    public void unfollowAndFollowAgain() {
        final User me = ForumTesting.login();
        // Both rows carry oid set to the current user's id, which makes them that user's friends;
        // uids 9601 and 9602 are checked later against the started intent.
        Cloud.insert("Friend", "{\"uid\":9601,\"oid\":" + me.getId() + ",\"nickname\":\"张三\",\"headimg\":\"\",\"sign\":\"s1\"}");
        // The second row's objectId is kept so the test can prove that unfollowing deletes this
        // exact row.
        final JSONObject li = Cloud.insert("Friend", "{\"uid\":9602,\"oid\":" + me.getId() + ",\"nickname\":\"李四\",\"headimg\":\"\",\"sign\":\"s2\"}");

        com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment forum = ForumTesting.forumTab();
        forum.getView().findViewById(R.id.fragment_forum_friend).performClick();
        final FriendsActivity activity = (FriendsActivity) ForumTesting.next(forum.getActivity(), FriendsActivity.class);
        final RecyclerView list = activity.findViewById(R.id.activity_friends_listview);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_friends_content).getVisibility());
        // Lays the list out so getChildAt returns rows; the test expects 李四, inserted last, at
        // position 0 and 张三 at position 1.
        ForumTesting.layout(list);
        View row = list.getChildAt(0);
        assertEquals("李四", ((TextView) row.findViewById(R.id.item_friend_list_name)).getText().toString());
        final Button follow = row.findViewById(R.id.item_friend_list_follow);
        assertEquals(activity.getString(R.string.followed), follow.getText().toString());

        follow.performClick();
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Re-lays the list on each poll so the button text read below reflects the
                // adapter's latest state.
                ForumTesting.layout(list);
                return ForumTesting.row("Friend", "objectId", li.getString("objectId")) == null
                        && activity.getString(R.string.unfollowed).equals(((Button) list.getChildAt(0)
                        .findViewById(R.id.item_friend_list_follow)).getText().toString());
            }
        });

        // A second tap on the same row follows again; the old row is gone, so the new one is
        // looked up by nickname and oid rather than by the old objectId.
        list.getChildAt(0).findViewById(R.id.item_friend_list_follow).performClick();
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                JSONObject again = ForumTesting.row("Friend", "nickname", "李四");
                return again != null && again.getIntValue("oid") == me.getId();
            }
        });
        // Checks that the re-follow row carries the list item's sign s2.
        assertNotNull(ForumTesting.row("Friend", "sign", "s2"));

        ForumTesting.layout(list);
        // Child 1 is 张三, so the intent it starts must carry uid 9601.
        list.getChildAt(1).findViewById(R.id.item_friend_list_click).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9601, next.getIntExtra("uid", -1));
    }
}
