/*
 * Checks the member picker against a live test cloud. A second user is made a member of the
 * owner's family through cloud calls. The picker is then opened as the owner: submitting with
 * nothing picked shows a toast and keeps it open, and picking the first row returns that member.
 */
package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.view.activity.SelectFamilyMemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The member picker refuses an empty pick and returns the picked member.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectFamilyMemberTest {

    @Test
    public void refusesNothingPickedAndReturnsThePick() throws Exception {
        Cloud.ensureUp();
        int owner = newUser("owner");
        int fid = createFamily(owner, 0);
        int member = newUser("member");
        // Adding the member's phone sends them a message; generation code 1 is used.
        addMember(owner, fid, phoneOf(member), 1, 0);
        // The member's first message is the one just sent, and its id is needed for the next call.
        JSONObject msg = call("5b8f7b4004228", "uid", member, "page_size", 20).getJSONArray("data").getJSONObject(0);
        // Status 1 is set on that message as the member, which makes the member selectable in the
        // owner's family.
        call("5b8f7b705e68f", "uid", member, "mid", msg.getIntValue("id"), "status", 1);
        login(RuntimeEnvironment.getApplication(), owner);

        // setup() runs the full lifecycle, so the toolbar menu exists for the submit actions
        // below.
        final SelectFamilyMemberActivity activity = Robolectric.buildActivity(SelectFamilyMemberActivity.class).setup().get();
        final Toolbar toolbar = (Toolbar) activity.findViewById(R.id.activity_select_family_member_toolbar);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.activity_select_family_member_listview);
        // The adapter is set only after the member list has loaded.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Submitting with nothing picked must show the empty-pick toast and leave the activity
        // open.
        toolbar.getMenu().performIdentifierAction(R.id.menu_submit, 0);
        assertEquals(activity.getString(R.string.err_family_member_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Clicking the only row picks it; the following submit closes with RESULT_OK.
        row(list, 0).findViewById(R.id.item_select_family_member_click).performClick();
        toolbar.getMenu().performIdentifierAction(R.id.menu_submit, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked member comes back as a serializable extra named "data", and its uid must be
        // the member's.
        FamilyMember picked = (FamilyMember) shadowOf(activity).getResultIntent().getSerializableExtra("data");
        assertEquals(member, picked.getUid());
    }
}
