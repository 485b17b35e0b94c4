/*
 * Drives the forum tab to an article's detail screen, either from the newest list row or from a
 * hot-article banner page. It checks the server rows the screen changes (watch count, praise
 * count, collection) and what the screen shows. Rows are created through ForumTesting and Cloud
 * before the screen opens, and each test gets a title from ForumTesting.unique to pick out its own
 * row. Cloud.await is given conditions that often check the stored row and the view together.
 * tearDown logs out after every test, so a login made by one test does not carry into the next.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.testing.Cloud;
import android.support.v7.widget.RecyclerView;
import com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.register.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    @After
    public void tearDown() {
        // Runs after each test, including the logged-out one, so login state never leaks between
        // tests.
        ForumTesting.logout();
    }

    /** From the start: the forum tab's newest article (row 1, under the banner). */
    static ArticleDetailActivity open(JSONObject row) {
        // Opens the forum tab and takes its first list; the article passed in must already be the
        // newest row for the title check below to pass.
        ForumFragment forum = ForumTesting.forumTab();
        RecyclerView list = ForumTesting.tabList(forum, 0);
        // The list may start with the banner row. If child 0 holds a normal title view it is the
        // article (position 0); otherwise child 0 is the banner and the article is child 1.
        int position = list.getChildAt(0).findViewById(R.id.item_article_list_normal_title) != null ? 0 : 1;
        // Confirms the chosen row is the article just inserted before clicking it, so a stale or
        // foreign newest row fails here rather than later.
        assertEquals(row.getString("title"), ((TextView) list.getChildAt(position)
                .findViewById(R.id.item_article_list_normal_title)).getText().toString());
        list.getChildAt(position).findViewById(R.id.item_article_list_normal_click).performClick();
        // The click starts the detail screen through an intent; ForumTesting.next returns that
        // started activity, which is cast here.
        return (ArticleDetailActivity) ForumTesting.next(forum.getActivity(), ArticleDetailActivity.class);
    }

    /** The article is shown, its watch count goes up, and praise adds one. */
    @Test
    public void readingRaisesTheWatchCountAndPraiseAddsOne() {
        // A unique title keeps this article apart from rows left by other runs, since the list
        // shows the newest article first.
        String title = ForumTesting.unique("read");
        final JSONObject row = ForumTesting.article(title, 9001);
        final ArticleDetailActivity activity = open(row);
        assertEquals(title, ((TextView) activity.findViewById(R.id.activity_article_detail_title)).getText().toString());
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both the stored watch_num and the shown watch count must read 1, so the
                // condition passes only once the server write and the screen refresh have both
                // happened.
                return ForumTesting.row("Article", "objectId", row.getString("objectId")).getIntValue("watch_num") == 1
                        && "1".equals(((TextView) activity.findViewById(R.id.activity_article_detail_watch_num)).getText().toString());
            }
        });

        // Calls the praise handler directly with a null view, so the handler must not depend on
        // its view argument.
        activity.onPraiseClicked(null);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ForumTesting.row("Article", "objectId", row.getString("objectId")).getIntValue("praise_num") == 1
                        && "1".equals(((TextView) activity.findViewById(R.id.activity_article_detail_praise_num)).getText().toString());
            }
        });
    }

    /** A hot article of the banner passes its id alone; the article is fetched and its watch count raised. */
    @Test
    public void aHotArticleIsFetchedById() {
        // The second argument is given the same value, 9002, as the anchor_id of the hot row
        // below.
        final JSONObject row = ForumTesting.article(ForumTesting.unique("hot"), 9002);
        // The hot row points at the article through aid, the article's numeric id rather than its
        // objectId; the detail screen gets only that id and has to fetch the rest.
        JSONObject hot = Cloud.insert("HotArticle", "{\"aid\":" + row.getIntValue("id") + ",\"title\":\"" + row.getString("title")
                + "\",\"cover\":\"\",\"anchor_id\":9002,\"anchor_name\":\"anchor9002\",\"anchor_head\":\"\",\"datetime\":1}");
        // The banner page to click is taken to be the hot row's position in the order Cloud.rows
        // returns the HotArticle rows.
        int index = 0;
        com.alibaba.fastjson.JSONArray hots = Cloud.rows("HotArticle");
        while (!hot.getString("objectId").equals(hots.getJSONObject(index).getString("objectId"))) {
            index++;
        }
        ForumFragment forum = ForumTesting.forumTab();
        RecyclerView list = ForumTesting.tabList(forum, 0);
        // The banner sits in the first child of the list; its own first child is the ViewPager of
        // pages.
        android.view.ViewGroup banner = list.getChildAt(0).findViewById(R.id.item_article_list_hot_banner);
        // instantiateItem on the next line is used to get the page view for that index, and that
        // view is clicked.
        android.support.v4.view.ViewPager pages = (android.support.v4.view.ViewPager) banner.getChildAt(0);
        ((android.view.View) pages.getAdapter().instantiateItem(pages, index)).performClick();
        final ArticleDetailActivity activity = (ArticleDetailActivity) ForumTesting.next(forum.getActivity(), ArticleDetailActivity.class);
        assertEquals(row.getString("title"), ((TextView) activity.findViewById(R.id.activity_article_detail_title)).getText().toString());
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the stored count is checked here; the title assertion above already shows
                // the fetched article reached the screen.
                return ForumTesting.row("Article", "objectId", row.getString("objectId")).getIntValue("watch_num") == 1;
            }
        });
    }

    /** A logged-in user collects the article and uncollects it again. */
    @Test
    public void collectAndUncollect() {
        // The logged-in user is kept so its id can be compared with the collection row's owner_id.
        User user = ForumTesting.login();
        final JSONObject row = ForumTesting.article(ForumTesting.unique("collect"), 9003);
        final ArticleDetailActivity activity = open(row);
        final Toolbar toolbar = activity.findViewById(R.id.activity_article_detail_toolbar);
        // The collect item is looked up inside the condition because it may be missing or hidden
        // when the screen first opens.
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                MenuItem item = toolbar.getMenu().findItem(R.id.menu_collect_status);
                return item != null && item.isVisible();
            }
        });
        // The same MenuItem object is read again in the later conditions, so they pass only if the
        // screen updates that item's title rather than replacing the menu.
        final MenuItem item = toolbar.getMenu().findItem(R.id.menu_collect_status);
        assertEquals(activity.getString(R.string.uncollected), item.getTitle().toString());

        // Each performIdentifierAction on the collect item flips its state: the first call
        // collects, the second uncollects.
        toolbar.getMenu().performIdentifierAction(R.id.menu_collect_status, 0);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.collected).equals(item.getTitle().toString());
            }
        });
        // The collection row is found by aid, the article's numeric id, and must carry the user's
        // id and the article title.
        JSONObject collection = ForumTesting.row("ArticleCollection", "aid", row.getIntValue("id"));
        assertEquals(user.getId().intValue(), collection.getIntValue("owner_id"));
        assertEquals(row.getString("title"), collection.getString("title"));

        toolbar.getMenu().performIdentifierAction(R.id.menu_collect_status, 0);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.uncollected).equals(item.getTitle().toString());
            }
        });
        // Uncollecting must delete the row, so the lookup by aid returns null.
        assertNull(ForumTesting.row("ArticleCollection", "aid", row.getIntValue("id")));
    }

    /** Logged out, the collect item stays hidden. */
    @Test
    public void loggedOutCannotCollect() {
        ArticleDetailActivity activity = open(ForumTesting.article(ForumTesting.unique("nocollect"), 9004));
        // Runs pending main-thread work so the menu has had its chance to show the item before the
        // check.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.activity_article_detail_toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.menu_collect_status);
        // Either no collect item or a hidden one is accepted when logged out.
        assertTrue(item == null || !item.isVisible());
        // The screen stays open for a logged-out reader instead of closing itself.
        assertFalse(activity.isFinishing());
    }
}
