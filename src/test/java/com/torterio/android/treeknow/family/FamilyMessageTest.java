/*
 * Tests the family message screen, reached from the home tab, against a live test cloud. Each test
 * seeds users and messages, logs in as the receiving user and follows the message button to the
 * list. One test scrolls the list's footer into view to make it load a second page. The other
 * accepts an invitation and checks both the app's button and the cloud's data.
 */
package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyMessageActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An invited user opens the family messages from the home tab, accepts the invitation and
 * becomes a member.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyMessageTest {

    @Test
    public void loadsTheNextPageOfMessages() throws Exception {
        // Each test starts the cloud itself, because this class has no shared setup.
        Cloud.ensureUp();
        final int sender = newUser("sender");
        final int receiver = newUser("receiver");
        // Twenty-one messages are one more than a first page of twenty. Distinct datetime values
        // give each row its own time.
        for (int i = 0; i < 21; i++) {
            Cloud.insert("FamilyMessage", "{\"from_uid\":" + sender + ",\"to_uid\":" + receiver
                    + ",\"msg_type\":1,\"status\":0,\"datetime\":" + i + "}");
        }
        login(RuntimeEnvironment.getApplication(), receiver);
        MainActivity main = mainFromStart();
        main.findViewById(R.id.fragment_home_tree_message).performClick();
        final RecyclerView list = (RecyclerView) follow(main, FamilyMessageActivity.class)
                .findViewById(R.id.activity_family_message_listview);
        // The adapter is set only after the first answer arrives.
        Cloud.await(() -> list.getAdapter() != null);
        // Taken before the footer is bound, so the counter covers only what the footer causes.
        AtomicInteger inserted = Cloud.insertedRows(list);
        // a full first page of twenty: its footer asks for the next page
        row(list, 20);
        // Twenty-two is the twenty-one messages plus the footer row.
        Cloud.await(() -> list.getAdapter().getItemCount() == 22);
        // The second page arrives as exactly one insertion.
        assertEquals(1, inserted.get());
    }

    @Test
    public void invitedUserAcceptsAndBecomesAMember() throws Exception {
        Cloud.ensureUp();
        final int owner = newUser("owner");
        final int fid = createFamily(owner, 0);
        final int invitee = newUser("invitee");
        // Adding the invitee's phone is what puts an invitation in the invitee's message list; -1
        // is the generation code.
        addMember(owner, fid, phoneOf(invitee), -1, 0);
        login(RuntimeEnvironment.getApplication(), invitee);

        MainActivity main = mainFromStart();
        main.findViewById(R.id.fragment_home_tree_message).performClick();
        final FamilyMessageActivity activity = follow(main, FamilyMessageActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_family_message_listview);
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // The only row is the invitation, and its button starts out with the agree text.
        View row = row(list, 0);
        final Button agree = (Button) row.findViewById(R.id.item_family_message_list_agree);
        assertEquals(activity.getString(R.string.agree), agree.getText().toString());
        agree.performClick();
        // Membership is checked in the cloud first: the first entry for the invitee must carry the
        // owner's fid.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return FamilyCloud.call("5b908a13cb32c", "uid", invitee).getJSONArray("data").getJSONObject(0).getIntValue("fid") == fid;
            }
        });
        // Each check binds the row again, so the wait sees the button text once it has changed to
        // agreed.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return RuntimeEnvironment.getApplication().getString(R.string.agreed).equals(((Button) row(list, 0).findViewById(R.id.item_family_message_list_agree)).getText().toString());
            }
        });
        // Accepting leaves a message for the owner whose first entry has msg_type 1.
        assertEquals(1, call("5b8f7b4004228", "uid", owner, "page_size", 20).getJSONArray("data").getJSONObject(0).getIntValue("msg_type"));
    }
}
