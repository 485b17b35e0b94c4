/*
 * Covers the forum tab's articles page and its header buttons under Robolectric. The paging test
 * seeds twelve articles sharing one unique word, plus a HotArticle row. It checks the first page,
 * checks that tapping a row starts ArticleDetailActivity with that Article, and checks that
 * scrolling to the footer inserts the next page. The second test turns the pager to its third page
 * and checks that the search, friend and notice buttons each start their activity, read in order
 * from the shadow's queue of started activities.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleSearchActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.FriendsActivity;
import com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment;
import com.torterio.android.treeknow.ui.notice.NoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ForumTabTest {

    /** The articles tab shows the hot banner and the newest articles, ten a page, then the next page. */
    @Test
    public void articlesArePagedUnderTheHotBanner() {
        Cloud.ensureUp();
        final String word = ForumTesting.unique("page");
        // Twelve articles: ten fill the first page and two remain for the next.
        for (int i = 0; i < 12; i++) {
            ForumTesting.article(word + " " + i, 9201);
        }
        // The hot row gives the banner something to show above the list.
        Cloud.insert("HotArticle", "{\"aid\":1,\"title\":\"hot " + word + "\",\"cover\":\"\",\"anchor_id\":9201,"
                + "\"anchor_name\":\"a\",\"anchor_head\":\"\",\"datetime\":1}");

        final ForumFragment forum = ForumTesting.forumTab();
        final RecyclerView list = forum.getView().findViewById(R.id.fragmnet_article_listview);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // the banner, ten articles and the load-more footer
        assertEquals(12, list.getAdapter().getItemCount());
        ForumTesting.layout(list);
        // Position 0 is the banner, so child 1 is the newest article; the articles were seeded as
        // word 0 to word 11, so the newest is word + " 11".
        assertEquals(word + " 11", ((TextView) list.getChildAt(1).findViewById(R.id.item_article_list_normal_title)).getText().toString());

        list.getChildAt(1).findViewById(R.id.item_article_list_normal_click).performClick();
        // getNextStartedActivity takes the intent the click started; its Serializable article
        // extra carries the tapped row.
        Intent next = shadowOf(forum.getActivity()).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(word + " 11", ((Article) next.getSerializableExtra("article")).getTitle());

        // the footer asks for the next page
        AtomicInteger inserted = Cloud.insertedRows(list);
        // Scrolling to the last position brings the footer into range, and the layout binds it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ForumTesting.layout(list);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ForumTesting.layout(list);
                return list.getAdapter().getItemCount() > 12;
            }
        });
        // The growth past 12 items must equal the reported insertions, so the next page is added
        // below as inserted rows.
        assertEquals(list.getAdapter().getItemCount() - 12, inserted.get());
    }

    /** The tab's buttons: the community page opens; search, friends and notices start their screens. */
    @Test
    public void communityTabAndButtons() {
        ForumFragment forum = ForumTesting.forumTab();
        ViewPager pager = forum.getView().findViewById(R.id.fragment_forum_viewpager);
        // The pager holds three pages; index 2 is the community page.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(forum.getString(R.string.forum_community_label), pager.getAdapter().getPageTitle(2).toString());
        // A non-null result from instantiateItem shows that the community page can be built.
        assertNotNull(pager.getAdapter().instantiateItem(pager, 2));

        forum.getView().findViewById(R.id.fragment_forum_search).performClick();
        // Each getNextStartedActivity call takes one intent, so the three checks read the three
        // clicks in order.
        assertEquals(ArticleSearchActivity.class.getName(), shadowOf(forum.getActivity()).getNextStartedActivity().getComponent().getClassName());
        forum.getView().findViewById(R.id.fragment_forum_friend).performClick();
        assertEquals(FriendsActivity.class.getName(), shadowOf(forum.getActivity()).getNextStartedActivity().getComponent().getClassName());
        forum.getView().findViewById(R.id.fragment_forum_notice).performClick();
        assertEquals(NoticeActivity.class.getName(), shadowOf(forum.getActivity()).getNextStartedActivity().getComponent().getClassName());
        // The buttons start other screens without moving the pager off the community page.
        assertTrue(pager.getCurrentItem() == 2);
    }
}
