/*
 * Checks the mine tab in both login states through MineFlow: each test first sets what UserManager
 * holds, opens the tab by the launcher path, then clicks rows and reads the intent each click
 * started. Logged out, every account row must lead to LoginActivity, while settings opens without
 * a login. Logged in with an older local copy of a user whose cloud row is newer, the tab must
 * show the cloud values and store them back into UserManager before each row opens its own screen.
 * nextIntent takes the next started intent from the shadow's queue, so every click is checked
 * before the next one.
 */
package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.cloud.view.activity.FileManagerActivity;
import com.torterio.android.treeknow.ui.login.view.activity.LoginActivity;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.EditProfileActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyArticleActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyCollectionActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyCouponActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyDynamicActivity;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.ui.settings.view.activity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The mine tab, logged out and logged in, and where each row leads. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

    /**
     * Looks the fragment view up by its tag on every call rather than keeping one reference.
     */
    private static void click(MainActivity main, int id) {
        MineFlow.mineView(main).findViewById(id).performClick();
    }

    @Test
    public void loggedOutShowsLoginAndRowsAskForLogin() {
        Cloud.ensureUp();
        // Clearing the user has to happen before openMineTab, so the fragment binds its header
        // with nobody logged in.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(null);
        MainActivity main = MineFlow.openMineTab();
        View root = MineFlow.mineView(main);
        // With no user, the name field shows the tap-to-log-in prompt and the sign line is hidden
        // entirely.
        assertEquals("点击登录", ((TextView) root.findViewById(R.id.fragment_mine_name)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.fragment_mine_sign).getVisibility());

        int[] rows = {R.id.fragment_mine_change_info, R.id.fragment_mine_orders, R.id.fragment_mine_coupons,
                R.id.fragment_mine_dynamics, R.id.fragment_mine_articles, R.id.fragment_mine_collections};
        // Each of these six rows needs a login, so the intent its click starts must be for
        // LoginActivity; anything else makes nextIntent throw.
        for (int row : rows) {
            click(main, row);
            MineFlow.nextIntent(main, LoginActivity.class);
        }
        // Settings is the one checked row that opens directly while logged out.
        click(main, R.id.fragment_mine_settings);
        MineFlow.nextIntent(main, SettingsActivity.class);
    }

    @Test
    public void loggedInShowsTheNewerServerCopyAndOpensEachRow() {
        Cloud.ensureUp();
        JSONObject row = Cloud.insert("User", "{\"nickname\":\"新昵称\",\"sign\":\"新签名\",\"sex\":0}");
        // The device holds an older copy of the same user.
        JSONObject old = (JSONObject) row.clone();
        old.put("nickname", "旧昵称");
        old.put("sign", "旧签名");
        // An updatedAt far older than the cloud row's marks the device copy as the stale one, so
        // the tab is expected to replace it rather than keep it.
        old.put("updatedAt", "2000-01-01 00:00:00");
        UserManager.getInstance(RuntimeEnvironment.getApplication()).setUser(JSON.parseObject(old.toJSONString(), User.class));

        MainActivity main = MineFlow.openMineTab();
        final View root = MineFlow.mineView(main);
        // The newer copy comes from the cloud asynchronously, so the name only changes some time
        // after the tab opens; asserting at once would race that load.
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "新昵称".equals(((TextView) root.findViewById(R.id.fragment_mine_name)).getText().toString());
            }
        });
        assertEquals("新签名", ((TextView) root.findViewById(R.id.fragment_mine_sign)).getText().toString());
        // Beyond the display, the fetched copy must also replace the stored user in UserManager.
        assertEquals("新昵称", UserManager.getInstance(RuntimeEnvironment.getApplication()).getUser().getNickname());

        click(main, R.id.fragment_mine_change_info);
        MineFlow.nextIntent(main, EditProfileActivity.class);
        // The orders row leads to FileManagerActivity, not to an order screen.
        click(main, R.id.fragment_mine_orders);
        MineFlow.nextIntent(main, FileManagerActivity.class);
        click(main, R.id.fragment_mine_coupons);
        MineFlow.nextIntent(main, MyCouponActivity.class);
        click(main, R.id.fragment_mine_dynamics);
        MineFlow.nextIntent(main, MyDynamicActivity.class);
        click(main, R.id.fragment_mine_articles);
        MineFlow.nextIntent(main, MyArticleActivity.class);
        click(main, R.id.fragment_mine_collections);
        MineFlow.nextIntent(main, MyCollectionActivity.class);
    }
}
