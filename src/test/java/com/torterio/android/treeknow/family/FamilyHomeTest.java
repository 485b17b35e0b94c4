/*
 * Drives FamilyHomeActivity as familyHome opens it and checks each action on both the screen and
 * the server. Each test first makes its users and families through FamilyCloud and only then calls
 * open, since the home loads the family of whoever is logged in. Before acting, the tests wait
 * through Cloud.await for list, dialog, panel or toast state. awaitDialog matches only dialogs
 * that carry the family message content view.
 */
package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyGenealogyActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyHoleActivity;
import com.torterio.android.treeknow.ui.family.view.activity.FamilyHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Browse, create, chiefs, re-invite and share to an unregistered member, share,
 * leave, genealogy and family hole, on the family home as the Tree tab opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyHomeTest {

    /**
     * Set by open; each test calls open before using it.
     */
    private FamilyHomeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Cloud.ensureUp();
    }

    private void open(int uid) throws Exception {
        // Login first, so the home opened next belongs to this user.
        login(RuntimeEnvironment.getApplication(), uid);
        mActivity = familyHome();
    }

    private ListView list() {
        // Looked up on each call because the list may not exist until the members load.
        return (ListView) mActivity.findViewById(R.id.fragment_family_member_list);
    }

    private void awaitMembers() throws Exception {
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                // Ready once the list exists, is visible and has an adapter.
                return list() != null && list().getVisibility() == View.VISIBLE && list().getAdapter() != null;
            }
        });
    }

    private Dialog awaitDialog(final String text) throws Exception {
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                // The newest dialog must carry the message content view, be showing and read
                // exactly text; that same dialog is returned.
                Dialog d = ShadowDialog.getLatestDialog();
                TextView content = d == null ? null : (TextView) d.findViewById(R.id.dlg_family_msg_content);
                return content != null && d.isShowing() && text.equals(content.getText().toString());
            }
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void showsChiefAndMembersByGeneration() throws Exception {
        int uid = newUser("me");
        int fid = createFamily(uid, 0);
        addMember(uid, fid, newPhone(), 1, 0);
        addMember(uid, fid, newPhone(), -1, 0);
        // The creator takes the category 2 slot, which the home is expected to show as the chief
        // name from createFamily.
        call("5b8f7bf7ab7ea", "uid", uid, "status", 1, "category", 2, "fid", fid);
        open(uid);
        awaitMembers();
        // generations -1, 0, 1 with a divider between each
        assertEquals(5, list().getAdapter().getCount());
        assertEquals("李雷", ((TextView) mActivity.findViewById(R.id.fragment_family_member_chief_name)).getText().toString());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.fragment_family_member_exit).getVisibility());

        mActivity.onFamilySwitchClicked(new View(mActivity));
        // The second child of the switch container is the mother switch; the user has only a
        // category 0 family, so the mother-family-missing message is expected.
        mActivity.onMotherSwitchClicked(((android.view.ViewGroup) mActivity.findViewById(R.id.activity_family_home_switch_container)).getChildAt(1));
        awaitDialog(mActivity.getString(R.string.err_mother_family_not_exists));
    }

    @Test
    public void createsMyFamilyAfterCheckingTheNames() throws Exception {
        final int uid = newUser("newcomer");
        open(uid);
        // A user without a family first sees the father-family-missing tip, whose OK opens the
        // create dialog.
        Dialog tip = awaitDialog(mActivity.getString(R.string.err_father_family_not_exists));
        tip.findViewById(R.id.dlg_family_msg_ok).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout surname = (TextInputLayout) create.findViewById(R.id.dlg_create_family_member_surname);
        TextInputLayout name = (TextInputLayout) create.findViewById(R.id.dlg_create_family_member_name);

        // Empty fields are refused one at a time with a toast, the surname before the name.
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(mActivity.getString(R.string.err_surname_empty), ShadowToast.getTextOfLatestToast());
        surname.getEditText().setText("韩");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(mActivity.getString(R.string.err_name_empty), ShadowToast.getTextOfLatestToast());
        name.getEditText().setText("梅梅");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The functions panel turning visible marks the new family as created and loaded.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return mActivity.findViewById(R.id.fragment_family_member_functions).getVisibility() == View.VISIBLE;
            }
        });
        JSONObject family = call("5b908a13cb32c", "uid", uid).getJSONArray("data").getJSONObject(0);
        assertEquals(uid, family.getIntValue("creator_uid"));
        // The new family is expected to have a single generation group.
        assertEquals(1, call("5b8f7bc7b0322", "uid", uid, "fid", family.getIntValue("fid")).getJSONArray("data").size());
    }

    @Test
    public void duplicateFamilyIsRefusedWithItsMessage() throws Exception {
        int uid = newUser("twice");
        open(uid);
        Dialog tip = awaitDialog(mActivity.getString(R.string.err_father_family_not_exists));
        // The family is made through the API while the tip is still open, so confirming the dialog
        // afterwards collides and shows the duplicate message.
        createFamily(uid, 0);
        tip.findViewById(R.id.dlg_family_msg_ok).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog create = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) create.findViewById(R.id.dlg_create_family_member_surname)).getEditText().setText("韩");
        ((TextInputLayout) create.findViewById(R.id.dlg_create_family_member_name)).getEditText().setText("梅梅");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitDialog(mActivity.getString(R.string.create_family_duplicate));
    }

    @Test
    public void claimsAndGivesUpChiefAndHonoraryChief() throws Exception {
        final int uid = newUser("chief");
        final int fid = createFamily(uid, 0);
        open(uid);
        awaitMembers();
        final TextView chief = (TextView) mActivity.findViewById(R.id.fragment_family_member_chief_name);
        final TextView honorary = (TextView) mActivity.findViewById(R.id.fragment_family_member_honorary_chief_name);
        // Both heads are clicked before waiting; both names are expected to switch to the self
        // label once the claims land.
        mActivity.findViewById(R.id.fragment_family_member_chief_head).performClick();
        mActivity.findViewById(R.id.fragment_family_member_honorary_chief_head).performClick();
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return "我".equals(chief.getText().toString()) && "我".equals(honorary.getText().toString());
            }
        });
        // Category 0 places the family at index 0 of the family list.
        assertEquals(uid, call("5b908a13cb32c", "uid", uid).getJSONArray("data").getJSONObject(0).getIntValue("chieftain_uid"));
        // A second click on the chief head gives the slot up, leaving the name empty and
        // chieftain_uid at -1.
        mActivity.findViewById(R.id.fragment_family_member_chief_head).performClick();
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return chief.getText().length() == 0;
            }
        });
        assertEquals(-1, call("5b908a13cb32c", "uid", uid).getJSONArray("data").getJSONObject(0).getIntValue("chieftain_uid"));
    }

    @Test
    public void sharesTheAppThroughTheBoard() throws Exception {
        int uid = newUser("sharer");
        createFamily(uid, 0);
        open(uid);
        awaitMembers();
        mActivity.onFamilyShareClicked(new View(mActivity));
        ShadowLooper.idleMainLooper();
        // Item 0 of the share board is expected to be the platform named in the toast checked
        // below.
        clickListItem(ShadowDialog.getLatestDialog(), 0);
        ShadowLooper.idleMainLooper();
        // The share goes out as a chooser that wraps the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.share-app.example/app.html"));
        assertEquals("WEIXIN" + mActivity.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavesMyFamily() throws Exception {
        final int uid = newUser("leaver");
        createFamily(uid, 0);
        open(uid);
        awaitMembers();
        mActivity.findViewById(R.id.fragment_family_member_exit).performClick();
        // The functions panel turning GONE marks the exit; the server then shows fid -1 for that
        // entry.
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                return mActivity.findViewById(R.id.fragment_family_member_functions).getVisibility() == View.GONE;
            }
        });
        assertEquals(-1, call("5b908a13cb32c", "uid", uid).getJSONArray("data").getJSONObject(0).getIntValue("fid"));
    }

    @Test
    public void opensGenealogyAndFamilyHole() throws Exception {
        int uid = newUser("reader");
        createFamily(uid, 0);
        open(uid);
        awaitMembers();
        mActivity.findViewById(R.id.fragment_family_member_genealogy).performClick();
        Intent genealogy = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FamilyGenealogyActivity.class.getName(), genealogy.getComponent().getClassName());
        // Each screen is built from the intent the home started, which checks that it can start
        // with those extras.
        Robolectric.buildActivity(FamilyGenealogyActivity.class, genealogy).setup();
        mActivity.findViewById(R.id.fragment_family_member_family_hole).performClick();
        Intent hole = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(FamilyHoleActivity.class.getName(), hole.getComponent().getClassName());
        Robolectric.buildActivity(FamilyHoleActivity.class, hole).setup();
    }

    @Test
    public void reinvitesARegisteredMemberAndSharesToAnUnregisteredOne() throws Exception {
        int uid = newUser("owner");
        int fid = createFamily(uid, 0);
        int invitee = newUser("invitee");
        // The invitee is registered, so this add already sends one invitation; the next member's
        // phone is unregistered.
        addMember(uid, fid, phoneOf(invitee), 0, 0);
        addMember(uid, fid, newPhone(), 1, 0);
        open(uid);
        final FamilyHomeActivity home = mActivity;
        Cloud.await(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) home.findViewById(R.id.fragment_family_member_list);
                // Three adapter rows are expected: generation 0, a divider, then generation 1.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        ListView list = (ListView) home.findViewById(R.id.fragment_family_member_list);
        // row 0: generation 0 (me, then the invitee), row 2: generation 1 (unregistered)
        View row0 = list.getAdapter().getView(0, null, list);
        // Rows come from getView with no convertView, so they are fresh views that are not
        // attached to the list.
        View row2 = list.getAdapter().getView(2, null, list);

        // generation 0: me in slot 0, the invitee in slot 1
        List<View> heads = new ArrayList<>();
        // getTouchables returns the row's clickable views; keeping only head ids leaves one per
        // slot, in order.
        for (View v : row0.getTouchables()) {
            if (v.getId() == R.id.item_upper_branch_family_member_head) {
                heads.add(v);
            }
        }
        heads.get(1).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast marks the re-invite as sent, so the invitee now holds two messages: the one
        // from addMember and this one.
        awaitToast(home.getString(R.string.family_invite_message_sent));
        JSONArray messages = call("5b8f7b4004228", "uid", invitee, "page_size", 20).getJSONArray("data");
        assertEquals(2, messages.size());

        // After its dialog is confirmed, the unregistered member's head opens the share board
        // rather than sending a message.
        row2.findViewById(R.id.item_upper_branch_family_member_head).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Item 4 of the share board is expected to be the platform named in the toast checked
        // below.
        clickListItem(ShadowDialog.getLatestDialog(), 4);
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.share.example/app.html"));
        assertEquals("QQ" + home.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
    }
}
