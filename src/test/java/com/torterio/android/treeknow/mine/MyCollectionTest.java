/*
 * Checks how MyCollectionActivity reacts to the result ArticleDetailActivity sends back. The first
 * test seeds three collections and uncollects the second on a real detail screen. It hands the
 * detail's result to the list and checks that the row leaves both the list and the cloud table; a
 * bare RESULT_OK for another row then removes that row too. The second test destroys and rebuilds
 * the list while offline, delivers the detail's result before the rebuilt screen resumes, and
 * expects the network-error load view to show.
 */
package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.main.activity.MainActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyCollectionActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** My collections; an article uncollected on its detail screen leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    /**
     * Reads the title of the child at a layout position; valid only after MineFlow.layout has
     * bound the rows.
     */
    private static TextView title(RecyclerView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.item_article_list_normal_title);
    }

    @Test
    public void uncollectedArticleLeavesTheList() {
        User me = MineFlow.login("收藏者");
        long now = System.currentTimeMillis();
        String uncollected = null;
        for (int i = 1; i <= 3; i++) {
            // The new article's id becomes the collection's aid, so the detail screen opened from
            // that collection finds its article and sees it as collected.
            int aid = Cloud.insert("Article", "{\"title\":\"收藏" + i + "\",\"anchor_id\":7,\"anchor_name\":\"作者\""
                    + ",\"cover\":\"\",\"content\":\"<p>正文</p>\",\"datetime\":" + now
                    + ",\"praise_num\":0,\"watch_num\":0}").getIntValue("id");
            String objectId = Cloud.insert("ArticleCollection", "{\"title\":\"收藏" + i
                    + "\",\"cover\":\"\",\"anchor_name\":\"作者\",\"anchor_id\":7,\"aid\":" + aid
                    + ",\"owner_id\":" + me.getId() + ",\"datetime\":" + now + "}").getString("objectId");
            // The second collection's objectId is the one whose cloud row must disappear once its
            // article is uncollected.
            if (i == 2) {
                uncollected = objectId;
            }
        }

        final MyCollectionActivity a = (MyCollectionActivity) MineFlow.openRow(R.id.fragment_mine_collections,
                MyCollectionActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_collection_listview);
        MineFlow.awaitRows(list, 3);
        MineFlow.layout(list);
        // With equal datetimes, the last inserted collection is expected on top, so rows read 收藏3,
        // 收藏2, 收藏1.
        assertEquals("收藏3", title(list, 0).getText().toString());

        // The second row opens its article, which is uncollected there.
        list.getChildAt(1).findViewById(R.id.item_article_list_normal_click).performClick();
        Intent intent = MineFlow.nextIntent(a, ArticleDetailActivity.class);
        // The detail is launched with the collection's title as an extra, which shows the click
        // used the second row's data.
        assertEquals("收藏2", intent.getStringExtra("title"));
        final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        final Toolbar toolbar = (Toolbar) detail.findViewById(R.id.activity_article_detail_toolbar);
        // The collect-status item is only usable once the detail has learned the article is
        // collected; toggling it earlier would act on an unknown state.
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_collect_status);
                return item != null && item.isVisible() && "已收藏".equals(String.valueOf(item.getTitle()));
            }
        });
        // Toggling uncollects the article. The check then polls the cloud every 200 ms until the
        // collection row is gone and the item's title has switched back to the collect label.
        toolbar.getMenu().performIdentifierAction(R.id.menu_collect_status, 0);
        final String removed = uncollected;
        MineFlow.awaitCloud(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MineFlow.row("ArticleCollection", removed) == null
                        && "收藏".equals(String.valueOf(toolbar.getMenu().findItem(R.id.menu_collect_status).getTitle()));
            }
        });
        // Backing out finishes the detail with whatever result it set, and the next line reads
        // that result.
        detail.onBackPressed();

        // Its answer removes the row.
        shadowOf(a).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        MineFlow.layout(list);
        // Two remaining collections plus the load-more footer.
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        assertEquals("收藏3", title(list, 0).getText().toString());
        assertEquals("收藏1", title(list, 1).getText().toString());
        assertNull(MineFlow.row("ArticleCollection", removed));

        // The row that moved up opens its own article, and that article's answer removes it.
        list.getChildAt(1).findViewById(R.id.item_article_list_normal_click).performClick();
        Intent next = MineFlow.nextIntent(a, ArticleDetailActivity.class);
        // Only RESULT_OK and an empty intent are sent here, and the row that opened the detail
        // still goes, so the removal does not need the detail's extras.
        shadowOf(a).receiveResult(next, Activity.RESULT_OK, new Intent());
        MineFlow.layout(list);
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        // After both removals only 收藏3 and the footer remain.
        assertEquals("收藏3", title(list, 0).getText().toString());
    }

    /** The list screen is rebuilt (offline) while the detail is open; the detail's answer must not crash it. */
    @Test
    public void answerToARebuiltListBeforeItsFirstLoad() {
        User me = MineFlow.login("重建者");
        int aid = Cloud.insert("Article", "{\"title\":\"重建\",\"anchor_id\":7,\"anchor_name\":\"作者\""
                + ",\"cover\":\"\",\"content\":\"<p>正文</p>\",\"datetime\":" + System.currentTimeMillis()
                + ",\"praise_num\":0,\"watch_num\":0}").getIntValue("id");
        Cloud.insert("ArticleCollection", "{\"title\":\"重建\",\"cover\":\"\",\"anchor_name\":\"作者\",\"anchor_id\":7"
                + ",\"aid\":" + aid + ",\"owner_id\":" + me.getId() + ",\"datetime\":" + System.currentTimeMillis() + "}");
        MainActivity main = MineFlow.openMineTab();
        MineFlow.mineView(main).findViewById(R.id.fragment_mine_collections).performClick();
        Intent listIntent = MineFlow.nextIntent(main, MyCollectionActivity.class);
        // The controller is kept so the lifecycle can be driven step by step below.
        ActivityController<MyCollectionActivity> controller = Robolectric.buildActivity(MyCollectionActivity.class, listIntent).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.activity_my_collection_listview);
        MineFlow.awaitRows(list, 1);
        MineFlow.layout(list);
        list.getChildAt(0).findViewById(R.id.item_article_list_normal_click).performClick();
        Intent detail = MineFlow.nextIntent(controller.get(), ArticleDetailActivity.class);

        // While the detail is on top the list screen is destroyed; it comes back offline.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the rebuilt screen cannot load its list.
        shadowOf(cm).setActiveNetworkInfo(null);
        Bundle state = new Bundle();
        // Saving state and then destroying mimics the system discarding the list while the detail
        // is on top.
        controller.pause().stop().saveInstanceState(state).destroy();
        // The rebuild stops after postCreate without resuming, so the result arrives before the
        // list has loaded anything, as onActivityResult runs before onResume.
        controller = Robolectric.buildActivity(MyCollectionActivity.class, listIntent)
                .create(state).start().restoreInstanceState(state).postCreate(state);
        // The result carries RESULT_OK but a null intent, the thinnest answer the list can get.
        shadowOf(controller.get()).receiveResult(detail, Activity.RESULT_OK, null);
        controller.resume().visible();
        TextView message = (TextView) controller.get().findViewById(R.id.layout_load_view_message);
        // Once resumed offline, the load view has to show the network-error message.
        assertEquals(controller.get().getString(R.string.load_view_network_error), message.getText().toString());
    }
}
