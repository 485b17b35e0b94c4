package com.torterio.android.treeknow.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.game.view.activity.SelectTreeActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * The steps the cloud tests share: a logged-in user, the way from the launcher to the file manager,
 * following started activities, and rows of the cloud stand-in.
 */
final class CloudScreens {

    private CloudScreens() {
    }

    /** A user row in the cloud, logged in on the device as the login screen leaves it. */
    static User login(String nickname) {
        Cloud.ensureUp();
        String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
        JSONObject row = Cloud.insert("User", "{\"phonenum\":\"" + phone + "\",\"nickname\":\""
                + nickname + "\"}");
        User user = JSON.toJavaObject(row, User.class);
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(user);
        return user;
    }

    /** Launcher -> skip -> Mine tab -> its cloud row: the file manager on its default (video) page. */
    static FileManagerActivity openFileManager() {
        SelectTreeActivity start = Robolectric.buildActivity(SelectTreeActivity.class).setup().get();
        start.onSkipClicked(null);
        MainActivity main = follow(start, MainActivity.class);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("mine");
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.fragment_mine_orders).performClick();
        return follow(main, FileManagerActivity.class);
    }

    /** The activity `from` started last, checked to be `cls` and set up. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Idles the main looper until `done` holds (10 s max). */
    static void await(Callable<Boolean> done) {
        Cloud.await(done);
    }

    /** Number of rows the list shows (without the load-more footer and headers). */
    static int childCount(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.getChildCount();
    }

    /** The list's row at adapter position `position`, laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    static JSONObject rowWhere(String table, String column, Object value) {
        for (Object o : Cloud.rows(table)) {
            JSONObject row = (JSONObject) o;
            if (String.valueOf(value).equals(String.valueOf(row.get(column)))) {
                return row;
            }
        }
        return null;
    }

    static ViewGroup root(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }
}
