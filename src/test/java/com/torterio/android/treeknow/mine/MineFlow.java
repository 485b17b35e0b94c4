package com.torterio.android.treeknow.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.game.view.activity.SelectTreeActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.views.XFragmentTabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Steps shared by the mine tests: a cloud user logged in, the app started from its launcher, the
 * mine tab and the screen one of its rows opens, and following the intents a screen starts.
 */
final class MineFlow {

    private MineFlow() {
    }

    /** Stores a new user in the cloud and logs it in on the device. */
    static User login(String nickname) {
        Cloud.ensureUp();
        JSONObject row = Cloud.insert("User", "{\"nickname\":\"" + nickname + "\",\"sign\":\"hello\",\"sex\":0}");
        User user = JSON.parseObject(row.toJSONString(), User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    /** The row as the cloud holds it now. */
    static JSONObject row(String table, String objectId) {
        JSONArray rows = Cloud.rows(table);
        for (int i = 0; i < rows.size(); i++) {
            if (objectId.equals(rows.getJSONObject(i).getString("objectId"))) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject userRow(String objectId) {
        return row("User", objectId);
    }

    /** From the launcher: skip the tree choice, then the mine tab of MainActivity. */
    static MainActivity openMineTab() {
        Cloud.ensureUp();
        SelectTreeActivity start = Robolectric.buildActivity(SelectTreeActivity.class).setup().get();
        start.findViewById(R.id.activity_select_tree_skip).performClick();
        MainActivity main = (MainActivity) next(start, MainActivity.class);
        XFragmentTabHost host = (XFragmentTabHost) main.findViewById(android.R.id.tabhost);
        host.setCurrentTabByTag("mine");
        main.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return main;
    }

    static View mineView(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
    }

    /** The screen a row of the mine tab opens. */
    static Activity openRow(int rowId, Class<? extends Activity> cls) {
        MainActivity main = openMineTab();
        mineView(main).findViewById(rowId).performClick();
        return next(main, cls);
    }

    /** The next activity the given one started, which must be of class cls. */
    static Intent nextIntent(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
        }
        return intent;
    }

    static Activity next(Activity from, Class<? extends Activity> cls) {
        return Robolectric.buildActivity(cls, nextIntent(from, cls)).setup().get();
    }

    /** Lays a list out on a tall screen so every row (and the load-more footer) is bound. */
    static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the list holds n rows (plus the load-more footer). */
    static void awaitRows(final RecyclerView list, final int n) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == n + 1;
            }
        });
    }

    static void await(Callable<Boolean> done) {
        Cloud.await(done);
    }

    /**
     * Waits for a state read from the cloud: polls every 200 ms (idling the main looper), and a
     * failed read counts as "not yet"; fails after 10 s.
     */
    static void awaitCloud(final Callable<Boolean> done) {
        final long end = System.currentTimeMillis() + 10000;
        final long[] next = {0};
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (System.currentTimeMillis() < next[0]) {
                    return false;
                }
                next[0] = System.currentTimeMillis() + 200;
                try {
                    return done.call();
                } catch (IllegalStateException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                    return false;
                }
            }
        });
    }
}
