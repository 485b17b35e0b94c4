package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyCollectionActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J62: my collections; an article uncollected on its detail screen leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    @Test
    public void uncollectedArticleLeavesTheList() {
        User me = MineFlow.login("收藏者");
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 3; i++) {
            Cloud.insert("ArticleCollection", "{\"title\":\"收藏" + i + "\",\"cover\":\"\",\"anchor_name\":\"作者\",\"anchor_id\":7"
                    + ",\"aid\":" + (500 + i) + ",\"owner_id\":" + me.getId() + ",\"datetime\":" + now + "}");
        }

        MyCollectionActivity a = (MyCollectionActivity) MineFlow.openRow(R.id.fragment_mine_collections, MyCollectionActivity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_collection_listview);
        MineFlow.awaitRows(list, 3);
        MineFlow.layout(list);
        assertEquals("收藏3", ((TextView) list.getChildAt(0).findViewById(R.id.item_article_list_normal_title))
                .getText().toString());

        list.getChildAt(1).findViewById(R.id.item_article_list_normal_click).performClick();
        Intent detail = MineFlow.nextIntent(a, ArticleDetailActivity.class);
        assertEquals(502, detail.getIntExtra("id", 0));
        assertEquals("收藏2", detail.getStringExtra("title"));

        // The detail screen answers RESULT_OK when the article was uncollected there.
        shadowOf(a).receiveResult(detail, Activity.RESULT_OK, null);
        MineFlow.layout(list);
        assertEquals(2 + 1, list.getAdapter().getItemCount());
        assertEquals("收藏1", ((TextView) list.getChildAt(1).findViewById(R.id.item_article_list_normal_title))
                .getText().toString());
    }
}
