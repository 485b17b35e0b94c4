/*
 * Checks the order of RecentEmojiManager's recent list and its persistence: emojis added to one
 * manager and persisted are read back by a second manager built on the same application.
 */
package com.torterio.android.treeknow.forum;

import static org.junit.Assert.assertEquals;

import com.torterio.android.treeknow.views.emoji.category.FlagsCategory;
import com.torterio.android.treeknow.views.emoji.category.PeopleCategory;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.RecentEmojiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EmojiRecentsTest {

    /** The reply dialog's keyboard: used emojis come first on the recent page, newest first, and survive a restart. */
    @Test
    public void recentsAreKeptNewestFirst() {
        RecentEmojiManager manager = new RecentEmojiManager(RuntimeEnvironment.getApplication());
        manager.addEmoji(PeopleCategory.DATA[3]);
        manager.addEmoji(FlagsCategory.DATA[0]);
        // Adding the same emoji again moves it to the front instead of listing it twice, so three
        // adds leave two entries.
        manager.addEmoji(PeopleCategory.DATA[3]);
        manager.persist();

        // A fresh manager sees only what persist stored; its recents are copied into a list so
        // they can be read by index.
        List<Emoji> recents = new ArrayList<>(new RecentEmojiManager(RuntimeEnvironment.getApplication()).getRecentEmojis());
        assertEquals(2, recents.size());
        assertEquals(PeopleCategory.DATA[3], recents.get(0));
        assertEquals(FlagsCategory.DATA[0], recents.get(1));
    }
}
