/*
 * Seeds twelve articles by the logged-in user and one by another anchor, opens My articles from
 * the mine tab, and checks paging. The first load shows ten rows; laying the list out binds the
 * load-more footer, which fetches the remaining two. The other anchor's article never appears. A
 * row then opens ArticleDetailActivity, and the toolbar's add item opens CreateArticleActivity.
 */
package com.torterio.android.treeknow.mine;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.CreateArticleActivity;
import com.torterio.android.treeknow.ui.mine.view.activity.MyArticleActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** My articles, ten a page, newest first; the add menu opens the article editor. */
@RunWith(RobolectricTestRunner.class)
public class MyArticleTest {

    @Test
    public void myArticlesArePagedAndAddOpensTheEditor() {
        User me = MineFlow.login("作者");
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 12; i++) {
            Cloud.insert("Article", "{\"title\":\"文章" + i + "\",\"anchor_id\":" + me.getId()
                    + ",\"anchor_name\":\"作者\",\"cover\":\"\",\"content\":\"<p>正文</p>\",\"datetime\":" + now
                    + ",\"praise_num\":0,\"watch_num\":0}");
        }
        // Adding 100000 to the user's id gives an anchor_id that cannot equal it, so the counts of
        // ten and twelve also prove the list keeps only the user's own articles.
        Cloud.insert("Article", "{\"title\":\"别人的\",\"anchor_id\":" + (me.getId() + 100000)
                + ",\"anchor_name\":\"别人\",\"datetime\":" + now + ",\"praise_num\":0,\"watch_num\":0}");

        MyArticleActivity a = (MyArticleActivity) MineFlow.openRow(R.id.fragment_mine_articles, MyArticleActivity.class);
        RecyclerView list = (RecyclerView) a.findViewById(R.id.activity_my_article_listview);
        // awaitRows counts the footer too, so this waits for eleven adapter items: one page of ten
        // plus the footer.
        MineFlow.awaitRows(list, 10);

        // The tall layout binds the footer, which asks for the next page; the second layout binds
        // the two new rows so that getChildAt can reach index 11.
        MineFlow.layout(list);
        MineFlow.awaitRows(list, 12);
        MineFlow.layout(list);
        // All twelve share one datetime, so the expected order, with the last inserted article on
        // top, cannot come from that field alone.
        assertEquals("文章12", ((TextView) list.getChildAt(0).findViewById(R.id.item_article_list_normal_title))
                .getText().toString());
        assertEquals("文章1", ((TextView) list.getChildAt(11).findViewById(R.id.item_article_list_normal_title))
                .getText().toString());

        list.getChildAt(0).findViewById(R.id.item_article_list_normal_click).performClick();
        MineFlow.nextIntent(a, ArticleDetailActivity.class);

        // Runs work posted to the main thread before the toolbar menu is used.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.activity_my_article_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menu_add, 0);
        MineFlow.nextIntent(a, CreateArticleActivity.class);
    }
}
