/*
 * Calls the family endpoints over HTTP through FamilyCloud.call and checks the codes and data that
 * each rule is expected to return. It runs as plain JUnit without Robolectric. setUp only makes
 * sure the server is up, and each test makes its own users and families with fresh phone numbers,
 * so no test depends on another's rows.
 */
package com.torterio.android.treeknow.family;

import static com.torterio.android.treeknow.family.FamilyCloud.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.testing.Cloud;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the family endpoints of the cloud stand-in, called over HTTP as the app calls them.
 */
public class FamilyApiTest {

    @Before
    public void setUp() throws Exception {
        Cloud.ensureUp();
    }

    @Test
    public void createFamilyRefusesNoPhoneAndDuplicate() throws Exception {
        // Inserted straight into the User table without a phonenum, so creating a family is
        // expected to fail with 2102.
        int noPhone = Cloud.insert("User", "{\"nickname\":\"nophone\"}").getIntValue("id");
        assertEquals(2102, call("5b8f7a699af32", "uid", noPhone, "family_name", "", "surname", "李", "name", "雷", "category", 0).getIntValue("code"));

        int uid = newUser("creator");
        int fid = createFamily(uid, 0);
        // The same user creating a second family is expected to get 2101.
        assertEquals(2101, call("5b8f7a699af32", "uid", uid, "family_name", "", "surname", "王", "name", "五", "category", 0).getIntValue("code"));

        JSONArray families = call("5b908a13cb32c", "uid", uid).getJSONArray("data");
        // Four entries are expected: the created family at index 0, an entry with fid -1 at index
        // 1 where the user has none, and category 3 at index 3.
        assertEquals(4, families.size());
        assertEquals(fid, families.getJSONObject(0).getIntValue("fid"));
        assertEquals(uid, families.getJSONObject(0).getIntValue("creator_uid"));
        assertEquals(-1, families.getJSONObject(1).getIntValue("fid"));
        assertEquals(3, families.getJSONObject(3).getIntValue("category"));
    }

    @Test
    public void membersAreGroupedByGenerationWithSelfAsExtra() throws Exception {
        int uid = newUser("me");
        int fid = createFamily(uid, 0);
        // A phone that no user has registered is added with status 2.
        JSONObject unregistered = addMember(uid, fid, newPhone(), 1, 0);
        assertEquals(0, unregistered.getIntValue("code"));
        assertEquals(2, unregistered.getJSONObject("data").getIntValue("status"));
        assertEquals(0, addMember(uid, fid, newPhone(), -1, 0).getIntValue("code"));

        JSONObject r = call("5b8f7bc7b0322", "uid", uid, "fid", fid);
        JSONArray groups = r.getJSONArray("data");
        // Generations -1, 0 and 1 give three groups ordered by gen_code, so -1 comes first even
        // though it was added last; the caller comes back in extra with status 1.
        assertEquals(3, groups.size());
        assertEquals(-1, groups.getJSONObject(0).getIntValue("gen_code"));
        assertEquals(1, groups.getJSONObject(2).getIntValue("gen_code"));
        assertEquals(uid, r.getJSONObject("extra").getIntValue("uid"));
        assertEquals(1, r.getJSONObject("extra").getIntValue("status"));
    }

    @Test
    public void takenPlaceAndSecondSpouseAreRefused() throws Exception {
        int uid = newUser("me");
        int fid = createFamily(uid, 0);
        String phone = newPhone();
        assertEquals(0, addMember(uid, fid, phone, 1, 0).getIntValue("code"));
        // Reusing a phone is refused with 2103, even at another generation.
        assertEquals(2103, addMember(uid, fid, phone, -1, 0).getIntValue("code"));
        assertEquals(0, addMember(uid, fid, newPhone(), 0, 1).getIntValue("code"));
        // A first spouse at generation 0 is accepted; a second is expected to get 2104.
        assertEquals(2104, addMember(uid, fid, newPhone(), 0, 1).getIntValue("code"));
    }

    @Test
    public void invitationJoinsAndOtherFamilyGives2111ThenMerge() throws Exception {
        int uid = newUser("inviter");
        int fid = createFamily(uid, 0);
        int other = newUser("invitee");
        // The phone belongs to a registered user, so the member starts at status 0 and the user
        // receives an invitation of msg_type 0.
        JSONObject added = addMember(uid, fid, phoneOf(other), 0, 0);
        assertEquals(0, added.getJSONObject("data").getIntValue("status"));

        JSONObject msg = call("5b8f7b4004228", "uid", other, "page_size", 20).getJSONArray("data").getJSONObject(0);
        assertEquals(0, msg.getIntValue("msg_type"));
        assertEquals("inviter", msg.getString("from_name"));
        // Accepting with status 1 makes the inviter's family the invitee's first entry; answering
        // the same message again must fail.
        assertEquals(0, call("5b8f7b705e68f", "uid", other, "mid", msg.getIntValue("id"), "status", 1).getIntValue("code"));
        assertEquals(fid, call("5b908a13cb32c", "uid", other).getJSONArray("data").getJSONObject(0).getIntValue("fid"));
        assertTrue(call("5b8f7b705e68f", "uid", other, "mid", msg.getIntValue("id"), "status", 1).getIntValue("code") != 0);

        // a user of another father family
        int third = newUser("third");
        int thirdFid = createFamily(third, 0);
        // The third user already has a category 0 family, so adding them gives 2111 with their uid
        // and fid in extra, which the merge request below reuses.
        JSONObject refused = addMember(uid, fid, phoneOf(third), 1, 0);
        assertEquals(2111, refused.getIntValue("code"));
        assertEquals(third, refused.getJSONObject("extra").getIntValue("to_uid"));
        assertEquals(thirdFid, refused.getJSONObject("extra").getIntValue("to_fid"));

        assertEquals(0, call("5b91f0aa07cee", "uid", uid, "fid", fid, "to_uid", third, "to_fid", thirdFid).getIntValue("code"));
        JSONObject merge = call("5b8f7b4004228", "uid", third, "page_size", 20).getJSONArray("data").getJSONObject(0);
        // The merge request reaches the third user as msg_type 3; once it is accepted, their first
        // family is the inviter's and the inviter's newest message has msg_type 4.
        assertEquals(3, merge.getIntValue("msg_type"));
        assertEquals(0, call("5b8f7b705e68f", "uid", third, "mid", merge.getIntValue("id"), "status", 1).getIntValue("code"));
        assertEquals(fid, call("5b908a13cb32c", "uid", third).getJSONArray("data").getJSONObject(0).getIntValue("fid"));
        assertEquals(4, call("5b8f7b4004228", "uid", uid, "page_size", 20).getJSONArray("data").getJSONObject(0).getIntValue("msg_type"));
        assertEquals(2, call("5b91d6dadcf74", "uid", uid).getJSONArray("data").size());
    }

    @Test
    public void chiefSlotsAndExit() throws Exception {
        int uid = newUser("me");
        // Category 1 places the family at index 1 of the family list, which is the entry read
        // below.
        int fid = createFamily(uid, 1);
        int stranger = newUser("stranger");
        // A user outside the family is refused a slot; the creator takes the category 2 and
        // category 1 slots with status 1.
        assertTrue(call("5b8f7bf7ab7ea", "uid", stranger, "status", 1, "category", 2, "fid", fid).getIntValue("code") != 0);
        assertEquals(0, call("5b8f7bf7ab7ea", "uid", uid, "status", 1, "category", 2, "fid", fid).getIntValue("code"));
        assertEquals(0, call("5b8f7bf7ab7ea", "uid", uid, "status", 1, "category", 1, "fid", fid).getIntValue("code"));
        JSONObject family = call("5b908a13cb32c", "uid", uid).getJSONArray("data").getJSONObject(1);
        assertEquals(uid, family.getIntValue("chieftain_uid"));
        // The honorary name is the surname and name that createFamily sent, joined together.
        assertEquals("李雷", family.getString("honorary_chieftain_name"));
        // Status 2 on category 2 gives the slot up, after which chieftain_uid reads -1.
        assertEquals(0, call("5b8f7bf7ab7ea", "uid", uid, "status", 2, "category", 2, "fid", fid).getIntValue("code"));
        assertEquals(-1, call("5b908a13cb32c", "uid", uid).getJSONArray("data").getJSONObject(1).getIntValue("chieftain_uid"));

        // Leaving resets that list entry's fid to -1.
        assertEquals(0, call("5b90a5823380d", "uid", uid, "fid", fid).getIntValue("code"));
        assertEquals(-1, call("5b908a13cb32c", "uid", uid).getJSONArray("data").getJSONObject(1).getIntValue("fid"));
    }

    @Test
    public void tasksArePostedByChiefsListedPagedAndDeleted() throws Exception {
        int uid = newUser("chief");
        int fid = createFamily(uid, 0);
        int member = newUser("member");
        JSONObject created = null;
        for (int i = 0; i < 3; i++) {
            // created is overwritten on each pass, so after the loop it holds the third task, the
            // one whose name ends in 2.
            created = call("5b9082f94fa8f", "uid", uid, "fid", fid, "status", 0, "name", "任务" + i, "start_time", 1000,
                    "end_time", 0, "type", 0, "cover", "http://cdn.clan.example/k" + i, "content", "内容");
            assertEquals(0, created.getIntValue("code"));
        }
        // A user who is not a chief of the family is refused when posting.
        assertTrue(call("5b9082f94fa8f", "uid", member, "fid", fid, "status", 0, "name", "x", "start_time", 1,
                "end_time", 0, "type", 0, "cover", "c", "content", "y").getIntValue("code") != 0);
        int tid = created.getJSONObject("data").getIntValue("id");
        assertEquals("李雷", created.getJSONObject("data").getString("uname"));

        // Newest first with page size 2: index 0 is the last task posted, and passing a page's
        // last id as page_id returns the rest, here one task.
        JSONArray page = call("5b908586f298b", "uid", uid, "page_size", 2, "fid", fid, "type", 0).getJSONArray("data");
        assertEquals(2, page.size());
        assertEquals(tid, page.getJSONObject(0).getIntValue("id"));
        JSONArray next = call("5b908586f298b", "uid", uid, "page_size", 2, "page_id", page.getJSONObject(1).getIntValue("id"),
                "fid", fid, "type", 0).getJSONArray("data");
        assertEquals(1, next.size());

        assertEquals("任务2", call("5b90866281f08", "tid", tid).getJSONObject("data").getString("name"));
        // The task is removed through these two calls, after which the detail lookup returns null
        // data.
        assertEquals(0, call("5b9084cbb0fe4", "uid", uid, "tid", tid).getIntValue("code"));
        assertEquals(0, call("5b90841a0ca59", "tid", tid).getIntValue("code"));
        assertNull(call("5b90866281f08", "tid", tid).getJSONObject("data"));
    }
}
