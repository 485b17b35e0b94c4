/*
 * Walks the article search screen opened from the forum tab's search button: hot tags loaded from
 * ArticleHotSpot, a keyword search over article titles, and the keyword history kept in AppPref.
 * Two articles are inserted with the unique word at the start and at the end of their titles, so a
 * match anywhere in the title is required. The search result list, the opened detail intent, the
 * cleared history and the no-result toast are checked in one test, in order, because each step
 * builds on the state left by the one before.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.prefs.AppPref;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleDetailActivity;
import com.torterio.android.treeknow.ui.forum.view.activity.ArticleSearchActivity;
import com.torterio.android.treeknow.views.flow.TagFlowLayout;
import com.torterio.android.treeknow.ui.forum.view.fragment.ForumFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArticleSearchTest {

    /** Hot tags, a search by a title word, the history kept and cleared, no result gives its message. */
    @Test
    public void searchByTitleWordKeepsAndClearsTheHistory() {
        // The unique word is used as the search keyword, the hot tag name and the expected history
        // entry.
        final String word = ForumTesting.unique("kw");
        ForumTesting.article("first " + word, 9101);
        ForumTesting.article(word + " second", 9102);
        // Inserted as a hot spot so the first tag shown can be compared with the word.
        Cloud.insert("ArticleHotSpot", "{\"name\":\"" + word + "\"}");

        ForumFragment forum = ForumTesting.forumTab();
        forum.getView().findViewById(R.id.fragment_forum_search).performClick();
        final ArticleSearchActivity activity = (ArticleSearchActivity) ForumTesting.next(forum.getActivity(), ArticleSearchActivity.class);
        final TagFlowLayout hot = activity.findViewById(R.id.activity_article_search_top);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tags arrive asynchronously; the adapter must be set and non-empty before the
                // first item is read.
                return hot.getAdapter() != null && hot.getAdapter().getCount() > 0;
            }
        });
        // The newly inserted hot spot is expected to be the first tag.
        assertEquals(word, hot.getAdapter().getItem(0));

        Button search = activity.findViewById(R.id.activity_article_search_btn);
        EditText input = activity.findViewById(R.id.activity_article_search_input);
        // Search is disabled while the input is empty and becomes enabled as soon as text is
        // entered.
        assertFalse(search.isEnabled());
        input.setText(word);
        assertTrue(search.isEnabled());
        activity.onSearchClicked(search);
        final RecyclerView list = activity.findViewById(R.id.activity_article_search_listview);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getVisibility() == View.VISIBLE && list.getAdapter() != null;
            }
        });
        // two articles and the load-more footer
        assertEquals(3, list.getAdapter().getItemCount());
        // After a search the keyword is stored at the head of the saved history list.
        assertEquals(word, new AppPref(activity).getArticleSearchKeywords().get(0));

        // Lays the list out so its rows exist as child views before one is clicked.
        ForumTesting.layout(list);
        // The first row is the article inserted last ("word second"), so results are listed newest
        // first.
        list.getChildAt(0).findViewById(R.id.item_article_list_normal_click).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the whole Article as a serializable "article" extra, not just
        // an id.
        assertEquals(word + " second", ((Article) next.getSerializableExtra("article")).getTitle());

        // Clearing the history removes the stored list entirely (the getter then returns null) and
        // hides the history section.
        activity.onClearRecentHistory(null);
        assertNull(new AppPref(activity).getArticleSearchKeywords());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_article_search_history).getVisibility());

        // A fresh unique word matches no title, so the search ends with the no-articles toast
        // rather than a list.
        input.setText(ForumTesting.unique("nothing"));
        activity.onSearchClicked(search);
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.err_no_articles_found).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
