package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyCollectionActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** J62: my collections; an article uncollected on its detail screen leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    private static TextView title(RecyclerView list, int row) {
        return (TextView) list.getChildAt(row).findViewById(R.id.item_article_list_normal_title);
    }

    @Test
    public void uncollectedArticleLeavesTheList() {
        User me = MineFlow.login("收藏者");
        long now = System.currentTimeMillis();
        String uncollected = null;
        for (int i = 1; i <= 3; i++) {
            int aid = Cloud.insert("Article", "{\"title\":\"收藏" + i + "\",\"anchor_id\":7,\"anchor_name\":\"作者\""
                    + ",\"cover\":\"\",\"content\":\"<p>正文</p>\",\"datetime\":" + now
                    + ",\"praise_num\":0,\"watch_num\":0}").getIntValue("id");
            String objectId = Cloud.insert("ArticleCollection", "{\"title\":\"收藏" + i
                    + "\",\"cover\":\"\",\"anchor_name\":\"作者\",\"anchor_id\":7,\"aid\":" + aid
                    + ",\"owner_id\":" + me.getId() + ",\"datetime\":" + now + "}").getString("objectId");
            if (i == 2) {
                uncollected = objectId;
            }
        }

        final MyCollectionActivity a = (MyCollectionActivity) MineFlow.openRow(R.id.fragment_mine_collections,
                MyCollectionActivity.class);
        final RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_collection_listview);
        MineFlow.awaitRows(list, 3);
        MineFlow.layout(list);
        assertEquals("收藏3", title(list, 0).getText().toString());

        // The second row opens its article, which is uncollected there.
        list.getChildAt(1).findViewById(R.id.item_article_list_normal_click).performClick();
        Intent intent = MineFlow.nextIntent(a, ArticleDetailActivity.class);
        assertEquals("收藏2", intent.getStringExtra("title"));
        final ArticleDetailActivity detail = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        final Toolbar toolbar = (Toolbar) detail.findViewById(R.id.activity_article_detail_toolbar);
        MineFlow.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_collect_status);
                return item != null && item.isVisible() && "已收藏".equals(String.valueOf(item.getTitle()));
            }
        });
        toolbar.getMenu().performIdentifierAction(R.id.menu_collect_status, 0);
        final String removed = uncollected;
        MineFlow.awaitCloud(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MineFlow.row("ArticleCollection", removed) == null
                        && "收藏".equals(String.valueOf(toolbar.getMenu().findItem(R.id.menu_collect_status).getTitle()));
            }
        });
        detail.onBackPressed();

        // Its answer removes the row.
        shadowOf(a).receiveResult(intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        MineFlow.layout(list);
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        assertEquals("收藏3", title(list, 0).getText().toString());
        assertEquals("收藏1", title(list, 1).getText().toString());
        assertNull(MineFlow.row("ArticleCollection", removed));
    }
}
