/*
 * Drives the add-member form against a live test cloud and checks both the app's screens and the
 * cloud's stored data. setUp creates an owner with a family and logs the app in as that owner.
 * form() opens the family home once, keeps it in mHome and opens a fresh form from its add entry;
 * save() fills that form and submits it without waiting. Each test then waits for the outcome: the
 * form finishing, a dialog or a toast. Results are handed back to the home by hand so its tree can
 * be counted.
 */
package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.view.activity.CreateFamilyMemberActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Add members, merge after 2111 (re-inviting is in FamilyHomeTest).
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyMemberTest {

    /**
     * Cloud user id of the owner, set anew before each test.
     */
    private int mUid;
    /**
     * Family id created for mUid; it is passed to the cloud calls that check the family's members.
     */
    private int mFid;
    /**
     * Family home opened by the first form() call and reused by later ones. It stays null until
     * then, so tests must call form() before reading views from it.
     */
    private FamilyHomeActivity mHome;

    /**
     * Runs before each test, so each test starts with a fresh owner and an empty family.
     */
    @Before
    public void setUp() throws Exception {
        // The cloud must be reachable before any user or family can be created.
        Cloud.ensureUp();
        mUid = newUser("owner");
        mFid = createFamily(mUid, 0);
        // Logging the app in as the owner makes the screens that follow act for this user.
        login(RuntimeEnvironment.getApplication(), mUid);
    }

    /** The add-member form as the family home's add entry opens it. */
    private CreateFamilyMemberActivity form() {
        // Only the first call opens the home and waits for it; later calls click the add entry
        // again on the same home.
        if (mHome == null) {
            mHome = familyHome();
            // The member functions panel becomes visible only after the home has loaded, and the
            // add entry is clicked only after that.
            Cloud.await(new Callable<Boolean>() {
                public Boolean call() {
                    return mHome.findViewById(R.id.fragment_family_member_functions).getVisibility() == View.VISIBLE;
                }
            });
        }
        // The add entry starts the form; follow() returns the activity that this click started.
        mHome.findViewById(R.id.fragment_family_member_add).performClick();
        return follow(mHome, CreateFamilyMemberActivity.class);
    }

    /** Fills the form, picks generation index gen (codes 2, 1, 0, -1, -2) and saves. */
    private void save(final CreateFamilyMemberActivity a, String phone, int gen, boolean spouse) throws Exception {
        ((EditText) a.findViewById(R.id.activity_create_family_member_surname)).setText("李");
        ((EditText) a.findViewById(R.id.activity_create_family_member_name)).setText("四");
        ((EditText) a.findViewById(R.id.activity_create_family_member_phone)).setText(phone);
        // With the names and phone filled in but no generation picked, save must still be
        // disabled.
        assertFalse(a.findViewById(R.id.activity_create_family_member_save).isEnabled());
        // Calls the form's click handler directly with the generation view, which opens a list
        // dialog of generations.
        a.onRelationClicked(a.findViewById(R.id.activity_create_family_member_generational));
        // Runs the work posted to the main looper so the dialog exists before it is read.
        ShadowLooper.idleMainLooper();
        // Picks the row at index gen. For example, index 3 gives code -1 and index 2 gives code 0.
        clickListItem(ShadowDialog.getLatestDialog(), gen);
        ShadowLooper.idleMainLooper();
        // The spouse choice is asserted visible only when the caller asks for a spouse, and then
        // it is set to yes.
        if (spouse) {
            assertEquals(View.VISIBLE, a.findViewById(R.id.activity_create_family_member_spouse_container).getVisibility());
            ((RadioGroup) a.findViewById(R.id.activity_create_family_spouse)).check(R.id.activity_create_family_spouse_yes);
        }
        // Picking a generation is what enables save.
        assertTrue(a.findViewById(R.id.activity_create_family_member_save).isEnabled());
        // Submits without waiting; each caller waits for its own outcome.
        a.findViewById(R.id.activity_create_family_member_save).performClick();
    }

    @Test
    public void addsMembersOfTwoGenerationsAndASpouseAndRefusesTakenPlaces() throws Exception {
        // Kept so that a later save can reuse this number and be refused.
        String phone = newPhone();
        final CreateFamilyMemberActivity first = form();
        save(first, phone, 1, false);
        // Saving is asynchronous, and the form finishes only after the cloud has answered.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return first.isFinishing();
            }
        });
        // The form returns the saved member as a serializable extra named "member".
        FamilyMember member = (FamilyMember) shadowOf(first).getResultIntent().getSerializableExtra("member");
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // A member saved through the form comes back with status 2.
        assertEquals(2, member.getStatus());
        assertEquals(1, member.getGenerational_code());
        // back on the tree: the new generation shows, and (unregistered) the share board opens
        ListView tree = (ListView) mHome.findViewById(R.id.fragment_family_member_list);
        // Robolectric does not deliver results by itself, so the home's pending request is
        // answered with the form's own result intent.
        shadowOf(mHome).receiveResult(shadowOf(mHome).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(first).getResultIntent());
        // After the new generation is added, the tree adapter holds three rows.
        assertEquals(3, tree.getAdapter().getCount());
        // The latest dialog must be dismissed so that later waits do not find it still showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // A child (index 3, code -1) and a spouse (index 2, code 0) are saved one after the other,
        // and the test waits until both forms have finished.
        final CreateFamilyMemberActivity child = form();
        save(child, newPhone(), 3, false);
        final CreateFamilyMemberActivity wife = form();
        save(wife, newPhone(), 2, true);
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return child.isFinishing() && wife.isFinishing();
            }
        });
        // The cloud call keyed by uid and fid must hold three entries once all three saves are
        // stored.
        assertEquals(3, call("5b8f7bc7b0322", "uid", mUid, "fid", mFid).getJSONArray("data").size());

        // Reusing the first member's phone at index 4 (code -2) must be refused with the occupied
        // message.
        save(form(), phone, 4, false);
        awaitToast(RuntimeEnvironment.getApplication().getString(R.string.invite_family_member_occupied));
        // A second spouse at index 2 must be refused with the duplicate-spouse message.
        save(form(), newPhone(), 2, true);
        awaitToast(RuntimeEnvironment.getApplication().getString(R.string.invite_family_member_spouse_duplicate));
    }

    @Test
    public void offersAMergeAfter2111() throws Exception {
        // A second user with a family of their own is the phone that the form is given.
        int other = newUser("other");
        createFamily(other, 0);
        final CreateFamilyMemberActivity a = form();
        // Saving that user's phone does not finish the form; it opens an alert dialog instead.
        save(a, phoneOf(other), 1, false);
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof AlertDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog sends a message, and the app shows the sent toast.
        awaitToast(a.getString(R.string.invite_family_msg_sent));
        // The first entry in the other user's message list must have msg_type 3.
        assertEquals(3, call("5b8f7b4004228", "uid", other, "page_size", 20).getJSONArray("data").getJSONObject(0).getIntValue("msg_type"));
    }

    @Test
    public void putsTheTwentyFirstMemberOfAGenerationOnANewPage() throws Exception {
        // Nineteen members are added directly through the cloud rather than through the form. The
        // test name counts the saved member as the twenty-first.
        for (int i = 0; i < 19; i++) {
            addMember(mUid, mFid, newPhone(), 0, 0);
        }
        // form() must come first, because it sets mHome, which the next line reads.
        final CreateFamilyMemberActivity a = form();
        ListView tree = (ListView) mHome.findViewById(R.id.fragment_family_member_list);
        // Before the save, the tree shows a single row.
        assertEquals(1, tree.getAdapter().getCount());
        // Index 2 is code 0, the generation the nineteen were added with here.
        save(a, newPhone(), 2, false);
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
        // The result is handed to the home by hand, as in the first test, so the tree rebuilds.
        shadowOf(mHome).receiveResult(shadowOf(mHome).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(a).getResultIntent());
        // a page holds twenty: the new member's page, a page divider, then the full page at the root
        assertEquals(3, tree.getAdapter().getCount());
        // Row 0 is a page that shows the entered surname and name joined together.
        View page = tree.getAdapter().getView(0, null, tree);
        assertEquals("李四", ((TextView) page.findViewById(R.id.item_upper_branch_family_member_name)).getText().toString());
        // Row 1 is told apart by its divider image and row 2 by its bottom background view.
        assertNotNull(tree.getAdapter().getView(1, null, tree).findViewById(R.id.item_family_home_divider_img));
        assertNotNull(tree.getAdapter().getView(2, null, tree).findViewById(R.id.item_family_home_bottom_bg));
    }
}
