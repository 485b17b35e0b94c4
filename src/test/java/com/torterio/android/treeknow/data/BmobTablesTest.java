/*
 * Robolectric tests call the Bmob SDK classes (BmobQuery, save, update, increment, BmobBatch) with
 * the app's User model against the cloud that Cloud.ensureUp prepares before each test, and check
 * the results against rows written or read directly through Cloud. Every SDK call reports through
 * a callback, so each test stores the outcome in a Result and blocks on Result.await, which polls
 * through Cloud.await until done is set. The cases cover save, find and partial update, per-table
 * ids with keyset paging, substring matching with the default limit, server-side increments, and
 * batch deletes with results per item. Result is also reused by SmsAndFilesTest.
 */
package com.torterio.android.treeknow.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import cn.bmob.v3.BmobBatch;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Bmob stand-in against the cloud stand-in, through the app's own models. */
@RunWith(RobolectricTestRunner.class)
public class BmobTablesTest {

    /** One outcome of a callback: set once it arrives. */
    static final class Result<T> implements Callable<Boolean> {
        /**
         * The fields are volatile because set runs on the callback's thread while call is polled
         * from the test thread.
         */
        volatile boolean done;
        volatile T value;
        volatile BmobException error;

        /**
         * value and error are written before done, so once the poller sees done true, both are
         * already visible.
         */
        void set(T v, BmobException e) {
            value = v;
            error = e;
            done = true;
        }

        @Override
        public Boolean call() {
            return done;
        }

        /**
         * Cloud.await(this) polls call until it returns true; the returned value may be null on
         * failure, so callers check error separately.
         */
        T await() {
            Cloud.await(this);
            return value;
        }
    }

    private static String unique() {
        // The first 8 characters of a random UUID are hex digits, which keep table names and field
        // values from clashing between runs.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    @Before
    public void setUp() {
        Cloud.ensureUp();
    }

    /**
     * Runs the query, waits for its callback and fails the test on any error, so callers get only
     * a list.
     */
    private static List<User> find(BmobQuery<User> query) {
        final Result<List<User>> r = new Result<>();
        query.findObjects(new FindListener<User>() {
            @Override
            public void done(List<User> list, BmobException e) {
                r.set(list, e);
            }
        });
        List<User> list = r.await();
        assertNull(r.error);
        return list;
    }

    @Test
    public void savedUserIsFoundByPhoneAndUpdateChangesOnlyTheGivenField() {
        // An 11-digit number: "139" plus a value from 10000000 to 99999998, because Math.random()
        // is below 1.
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        User user = new User();
        user.setPhonenum(phone);
        user.setNickname("树");
        user.setPassword("x");
        final Result<String> saved = new Result<>();
        // The save callback receives the objectId of the new row.
        user.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                saved.set(objectId, e);
            }
        });
        String objectId = saved.await();
        assertNull(saved.error);

        // LoginData's query
        BmobQuery<User> query = new BmobQuery<>();
        query.addWhereEqualTo("phonenum", phone);
        // A limit of 1 still lets the size check below catch a missing row.
        query.setLimit(1);
        List<User> found = find(query);
        assertEquals(1, found.size());
        User row = found.get(0);
        assertEquals(objectId, row.getObjectId());
        // id is never set on the saved user, so it must come from the server.
        assertNotNull(row.getId());
        // The pattern requires a four-digit year, then two-digit parts joined by dashes, one space
        // and colons.
        assertTrue(row.getUpdatedAt().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // A fresh User with only nickname set; updating it by objectId must leave phonenum and
        // password as saved.
        User change = new User();
        change.setNickname("新名字");
        final Result<Boolean> updated = new Result<>();
        change.update(objectId, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                updated.set(true, e);
            }
        });
        updated.await();
        assertNull(updated.error);
        User after = find(query).get(0);
        assertEquals("新名字", after.getNickname());
        assertEquals(phone, after.getPhonenum());
        assertEquals("x", after.getPassword());
    }

    @Test
    public void idsAreAssignedPerTableAndPagingFollowsLessThanOrderAndLimit() {
        // A new table for each run, so automatic ids start at 1.
        String table = "Page" + unique();
        for (int i = 0; i < 25; i++) {
            // Automatic ids follow insert order: the i-th insert gets i + 1.
            assertEquals(i + 1, Cloud.insert(table, "{\"n\":" + i + "}").getIntValue("id"));
        }
        // An explicit id is kept even though id 7 already exists.
        assertEquals(7, Cloud.insert(table, "{\"id\":7,\"n\":99}").getIntValue("id"));
        // The automatic counter goes on from 25 to 26 after the explicit insert.
        assertEquals(26, Cloud.insert(table, "{\"n\":25}").getIntValue("id"));
        // 25 + 1 + 1 = 27 rows, so the explicit id-7 row did not replace the automatic one.
        assertEquals(27, Cloud.rows(table).size());
        // the keyset paging the app uses: [id < last] + order -id + limit 10, through the User model
        String phone = "p" + unique();
        for (int i = 0; i < 25; i++) {
            // sex holds the insert index 0..24, so a higher id means a higher sex value.
            Cloud.insert("User", "{\"phonenum\":\"" + phone + "\",\"sex\":" + i + "}");
        }
        // -1 marks the first page, which has no upper bound on id.
        int last = -1;
        List<Integer> seen = new ArrayList<>();
        while (true) {
            BmobQuery<User> query = new BmobQuery<>();
            query.addWhereEqualTo("phonenum", phone);
            if (last != -1) {
                query.addWhereLessThan("id", last);
            }
            query.order("-id");
            query.setLimit(10);
            List<User> list = find(query);
            for (User u : list) {
                seen.add(u.getSex());
            }
            // Pages of 10, 10 and 5 give sex 24..15, 14..5 and 4..0; a short page ends the loop,
            // so a total that is a multiple of 10 would cost one extra, empty query.
            if (list.size() < 10) {
                break;
            }
            // The order is descending, so the last row on a page has the smallest id and bounds
            // the next page.
            last = list.get(list.size() - 1).getId();
        }
        assertEquals(25, seen.size());
        for (int i = 0; i < 25; i++) {
            assertEquals(Integer.valueOf(24 - i), seen.get(i));
        }
    }

    @Test
    public void containsMatchesSubstringsAndNoLimitMeansTen() {
        String tag = unique();
        for (int i = 0; i < 12; i++) {
            // Nicknames are "a" + tag + "(i)" for i from 0 to 11.
            Cloud.insert("User", "{\"nickname\":\"a" + tag + "(" + i + ")\"}");
        }
        Cloud.insert("User", "{\"nickname\":\"other\"}");
        BmobQuery<User> query = new BmobQuery<>();
        // The "(" is matched literally, so only (1), (10) and (11) contain tag + "(1".
        query.addWhereContains("nickname", tag + "(1");
        query.order("+id");
        query.setLimit(20);
        List<User> found = find(query);
        assertEquals(3, found.size()); // (1), (10), (11)
        BmobQuery<User> all = new BmobQuery<>();
        all.addWhereContains("nickname", tag);
        // All 12 rows match the tag, but a query with no setLimit returns only 10.
        assertEquals(10, find(all).size());
    }

    @Test
    public void incrementAddsToTheStoredValueEvenWhenTheObjectCarriesAnOldOne() {
        // The stored sex is 5, while the local object below holds a stale 4.
        JSONObject row = Cloud.insert("User", "{\"sex\":5,\"nickname\":\"n\"}");
        User user = new User();
        user.setObjectId(row.getString("objectId"));
        user.setSex(4);
        // Increments are sent as operations on the stored value: 5 + 3 + 1 = 9, not 4 + 3 + 1 = 8.
        user.increment("sex", 3);
        user.increment("sex");
        final Result<Boolean> r = new Result<>();
        user.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                r.set(true, e);
            }
        });
        r.await();
        assertNull(r.error);
        // Calls the JSONArray overload of find below to read the raw stored row.
        JSONObject stored = find(Cloud.rows("User"), row.getString("objectId"));
        assertEquals(9, stored.getIntValue("sex"));
        // The update touched only sex.
        assertEquals("n", stored.getString("nickname"));
    }

    @Test
    public void batchDeletesEveryRowAndReportsEach() {
        String phone = "d" + unique();
        List<BmobObject> users = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            User u = new User();
            u.setObjectId(Cloud.insert("User", "{\"phonenum\":\"" + phone + "\"}").getString("objectId"));
            users.add(u);
        }
        // An objectId with no row, so the batch holds three real deletes and one that must fail.
        User missing = new User();
        missing.setObjectId("nosuchrow");
        users.add(missing);
        final Result<List<BatchResult>> r = new Result<>();
        new BmobBatch().deleteBatch(users).doBatch(new QueryListListener<BatchResult>() {
            @Override
            public void done(List<BatchResult> list, BmobException e) {
                r.set(list, e);
            }
        });
        List<BatchResult> results = r.await();
        // The batch callback reports no error even though one item failed; failures show only in
        // the per-item results, in request order.
        assertNull(r.error);
        assertEquals(4, results.size());
        assertTrue(results.get(0).isSuccess() && results.get(1).isSuccess() && results.get(2).isSuccess());
        assertTrue(!results.get(3).isSuccess());
        BmobQuery<User> query = new BmobQuery<>();
        query.addWhereEqualTo("phonenum", phone);
        // No row with this phone is left after the three deletes.
        assertEquals(0, find(query).size());
    }

    /**
     * A linear scan by objectId; null when no row matches.
     */
    private static JSONObject find(JSONArray rows, String objectId) {
        for (int i = 0; i < rows.size(); i++) {
            if (objectId.equals(rows.getJSONObject(i).getString("objectId"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }
}
