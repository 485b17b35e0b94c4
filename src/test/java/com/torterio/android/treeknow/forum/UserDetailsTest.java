/*
 * Drives the user details page opened from the head of a dynamic in the forum feed. open() seeds a
 * dynamic by the given uid and taps its head, and awaitFollowItem waits for both the follow menu
 * item and the profile sign before a test reads the item's title. The tests follow and unfollow
 * another user and check the Friend rows in the cloud, replay a profile answer that arrives after
 * the relation answer, and check the toast shown for a uid with no user. tearDown logs out after
 * each test.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.user.view.activity.ReportUserActivity;
import com.torterio.android.treeknow.ui.user.view.activity.UserDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UserDetailsTest {

    @After
    public void tearDown() {
        ForumTesting.logout();
    }

    /** From the start: the head of the poster's newest dynamic in the forum tab's feed. */
    /** Waits until the relation and the profile have answered, and gives the follow item. */
    private static MenuItem awaitFollowItem(final UserDetailsActivity activity, final Toolbar toolbar) {
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null and visibility checks cover the time before the relation answer shows
                // the item.
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_follow_status);
                // Also waiting for the sign "hello" means the profile answer has been applied too,
                // so both answers are in before the title is read.
                return item != null && item.isVisible()
                        && "hello".equals(((TextView) activity.findViewById(R.id.activity_user_details_sign)).getText().toString());
            }
        });
        return toolbar.getMenu().findItem(R.id.menu_follow_status);
    }

    /**
     * Seeds a dynamic by uid under a unique label and opens the page from its head in the feed;
     * ReportUserTest reuses this to reach the report menu.
     */
    static UserDetailsActivity open(int uid, String nickname) {
        ForumTesting.dynamic(ForumTesting.unique("by"), uid);
        return (UserDetailsActivity) ForumTesting.fromFeed(R.id.item_dynamic_list_head, UserDetailsActivity.class);
    }

    /** Another user's page with sign and tabs; follow and unfollow change the Friend rows. */
    @Test
    public void followAndUnfollowAnotherUser() {
        final User other = ForumTesting.login();
        // The second login leaves me as the signed-in user, which the oid check below relies on;
        // other supplies only an id and a nickname.
        final User me = ForumTesting.login();
        final UserDetailsActivity activity = open(other.getId(), other.getNickname());
        final Toolbar toolbar = activity.findViewById(R.id.activity_user_details_toolbar);
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.activity_user_details_viewpager)).getAdapter().getCount());
        final MenuItem item = awaitFollowItem(activity, toolbar);
        // With no Friend row yet, the title reads unfollowing.
        assertEquals(activity.getString(R.string.unfollowing), item.getTitle().toString());

        // Each tap on the same item toggles the relation, and the held MenuItem is then polled for
        // its new title.
        toolbar.getMenu().performIdentifierAction(R.id.menu_follow_status, 0);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.followed).equals(item.getTitle().toString());
            }
        });
        // Following writes a Friend row keyed by the other user's uid, owned by me through oid,
        // and holding the other user's nickname.
        JSONObject friend = ForumTesting.row("Friend", "uid", other.getId());
        assertEquals(me.getId().intValue(), friend.getIntValue("oid"));
        assertEquals(other.getNickname(), friend.getString("nickname"));

        toolbar.getMenu().performIdentifierAction(R.id.menu_follow_status, 0);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.unfollowing).equals(item.getTitle().toString());
            }
        });
        // Unfollowing must delete that row.
        assertNull(ForumTesting.row("Friend", "uid", other.getId()));

        // A back press leaves RESULT_CANCELED as the result; the report item is still driven
        // afterwards to check that it starts ReportUserActivity with the other user's uid.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        toolbar.getMenu().performIdentifierAction(R.id.menu_report, 0);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReportUserActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(other.getId().intValue(), report.getIntExtra("uid", -1));
    }

    /** A profile answer that comes after the relationship answer still lets unfollow delete the Friend row. */
    @Test
    public void unfollowAfterLateProfileAnswer() {
        final User other = ForumTesting.login();
        final User me = ForumTesting.login();
        // Seeding the Friend row makes the page start in the followed state, and its sign hello
        // lets awaitFollowItem finish.
        Cloud.insert("Friend", "{\"uid\":" + other.getId() + ",\"oid\":" + me.getId()
                + ",\"nickname\":\"" + other.getNickname() + "\",\"sign\":\"hello\",\"headimg\":\"\"}");
        final UserDetailsActivity activity = open(other.getId(), other.getNickname());
        final Toolbar toolbar = activity.findViewById(R.id.activity_user_details_toolbar);
        final MenuItem item = awaitFollowItem(activity, toolbar);
        assertEquals(activity.getString(R.string.followed), item.getTitle().toString());

        // The profile request may answer last: the server copy of the user arrives now.
        activity.showUserDetailView(ForumTesting.row("User", "id", other.getId()).toJavaObject(User.class));
        toolbar.getMenu().performIdentifierAction(R.id.menu_follow_status, 0);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.unfollowing).equals(item.getTitle().toString());
            }
        });
        assertNull(ForumTesting.row("Friend", "uid", other.getId()));
    }

    /** An unknown user gives its message. */
    @Test
    public void unknownUser() {
        Cloud.ensureUp();
        // uid 987654321 is taken to have no user, so the page must show the err_user_not_existed
        // toast.
        final UserDetailsActivity activity = open(987654321, "nobody");
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.err_user_not_existed).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
