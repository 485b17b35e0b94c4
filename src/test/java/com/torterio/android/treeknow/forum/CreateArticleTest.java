package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.prefs.UserPref;
import com.torterio.android.treeknow.testing.Cloud;
import com.torterio.android.treeknow.ui.forum.view.activity.CreateArticleActivity;
import com.treeknow.library.richeditor.RichEditor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CreateArticleTest {

    /**
     * Set fresh in setUp for each test; every helper below reads its toolbar and views.
     */
    private CreateArticleActivity mActivity;

    @Before
    public void setUp() {
        // Login comes first because the screen is opened from the logged-in user's "mine" pages.
        ForumTesting.login();
        // Opens the article list from the mine tab, then the create screen from that list's
        // toolbar, and returns the create screen.
        mActivity = (CreateArticleActivity) ForumTesting.createFromMine(R.id.fragment_mine_articles,
                com.torterio.android.treeknow.ui.mine.view.activity.MyArticleActivity.class,
                R.id.activity_my_article_toolbar, CreateArticleActivity.class);
        // Runs posted main-thread work so the screen has finished setting up, including any draft
        // restore, before a test touches it.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        ForumTesting.logout();
    }

    /**
     * Looked up again on every call so each enabled check sees the menu as it is now.
     */
    private MenuItem submit() {
        return ((Toolbar) mActivity.findViewById(R.id.activity_create_article_toolbar)).getMenu().findItem(R.id.menu_submit);
    }

    private void pickCover() {
        // Opens the cover action sheet; item 0 is expected to start a gallery pick.
        mActivity.onAddCoverClicked(null);
        ForumTesting.clickSheet(mActivity, 0);
        Intent pick = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with a content URI, which makes the screen ask for a crop next.
        shadowOf(mActivity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The cropped image is written into the external cache dir under this name before the crop
        // result arrives; that result carries no data.
        ForumTesting.png(mActivity.getExternalCacheDir(), "article_cover_cuted.jpg");
        shadowOf(mActivity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Title, cover and a body with a local image; the image is uploaded, its src rewritten, the article saved. */
    @Test
    public void publishAnArticleWithACoverAndALocalImage() {
        final String title = ForumTesting.unique("post");
        // Submit starts disabled and stays so with only a title and then with a title and cover;
        // the body is the last thing it waits for.
        assertFalse(submit().isEnabled());
        ((EditText) mActivity.findViewById(R.id.activity_create_article_title)).setText(title);
        assertFalse(submit().isEnabled());
        pickCover();
        assertFalse(submit().isEnabled());
        File image = ForumTesting.png(mActivity.getExternalCacheDir(), "body.png");
        // Feeds the editor's change callback with HTML whose image points at a local file, as if
        // the user had inserted it.
        ForumTesting.editorChanged((RichEditor) mActivity.findViewById(R.id.activity_create_article_editor),
                "<p>hello</p><img src=\"file://" + image.getAbsolutePath() + "\">");
        assertTrue(submit().isEnabled());

        ((Toolbar) mActivity.findViewById(R.id.activity_create_article_toolbar)).getMenu()
                .performIdentifierAction(R.id.menu_submit, 0);
        // The success toast marks the end of the image upload and the article save.
        Cloud.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.getString(R.string.post_article_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JSONObject row = ForumTesting.row("Article", "title", title);
        // The stored cover must be a URL that ForumTesting.served accepts.
        assertTrue(ForumTesting.served(row.getString("cover")));
        assertTrue(row.getString("content").contains("<p>hello</p>"));
        assertTrue(row.getString("content").contains("src=\"http://files.example/"));
        assertFalse(row.getString("content").contains("file://"));
        // A successful post closes the screen.
        assertTrue(mActivity.isFinishing());
    }

    /** A bad image URL and a link without a name are refused. */
    @Test
    public void badImageUrlAndNamelessLinkAreRefused() {
        // Item 2 of the insert-image sheet opens the dialog that asks for a network image URL.
        mActivity.onInsertImageClicked(null);
        ForumTesting.clickSheet(mActivity, 2);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.support.design.widget.TextInputLayout) dialog.findViewById(R.id.layout_network_image_input_url)).getEditText().setText("not a url");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The toast is posted to the main looper, so it is run before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(mActivity.getString(R.string.err_network_url_invalid), ShadowToast.getTextOfLatestToast());

        mActivity.onInsertLinkClicked(null);
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The link dialog is confirmed with nothing filled in; the missing name is reported first.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(mActivity.getString(R.string.err_link_name_empty), ShadowToast.getTextOfLatestToast());
    }

    /** The draft is kept on back and restored on the next open. */
    @Test
    public void theDraftIsKeptOnBackAndRestored() {
        String title = ForumTesting.unique("draft");
        ((EditText) mActivity.findViewById(R.id.activity_create_article_title)).setText(title);
        // Back saves the half-written article as the draft in UserPref.
        mActivity.onBackPressed();
        assertEquals(title, new UserPref(mActivity).getArticleCache().getTitle());

        // A new screen built directly, not through the mine tab, still reads the saved draft and
        // fills in its title.
        CreateArticleActivity again = Robolectric.buildActivity(CreateArticleActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(title, ((EditText) again.findViewById(R.id.activity_create_article_title)).getText().toString());
    }
}
