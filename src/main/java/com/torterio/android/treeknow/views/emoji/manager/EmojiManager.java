/*
 * Builds one map from each emoji's text to the emoji, out of every category, and answers
 * longest-match lookups on it. install fills the map once under a lock; later calls find it
 * non-empty and return at once. Callers such as EmojiHandler and RecentEmojiManager then use
 * findEmoji, which depends on the longest key length recorded during install.
 */
package com.torterio.android.treeknow.views.emoji.manager;

import com.torterio.android.treeknow.views.emoji.category.ActivityCategory;
import com.torterio.android.treeknow.views.emoji.category.FlagsCategory;
import com.torterio.android.treeknow.views.emoji.category.FoodsCategory;
import com.torterio.android.treeknow.views.emoji.category.NatureCategory;
import com.torterio.android.treeknow.views.emoji.category.ObjectsCategory;
import com.torterio.android.treeknow.views.emoji.category.PeopleCategory;
import com.torterio.android.treeknow.views.emoji.category.PlacesCategory;
import com.torterio.android.treeknow.views.emoji.category.SymbolsCategory;

import java.util.HashMap;
import java.util.Map;

/**
 * Knows every emoji of every category, by its unicode text. install() must run once (in the
 * Application) before an EmojiEditText is created.
 */
public class EmojiManager {

    private static final EmojiManager INSTANCE = new EmojiManager();

    private final Map<String, Emoji> mEmojis = new HashMap<>();
    /**
     * Longest key in chars; 0 until install runs, which makes findEmoji return null for any text.
     */
    private int mMaxLength;

    private EmojiManager() {
    }

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    public static void install() {
        synchronized (INSTANCE) {
            if (!INSTANCE.mEmojis.isEmpty()) {
                return;
            }
            EmojiCategory[] categories = new EmojiCategory[]{new PeopleCategory(), new NatureCategory(),
                    new FoodsCategory(), new ActivityCategory(), new PlacesCategory(), new ObjectsCategory(),
                    new SymbolsCategory(), new FlagsCategory()};
            for (EmojiCategory category : categories) {
                for (Emoji emoji : category.getEmojis()) {
                    // A key met twice keeps the emoji from the later category.
                    INSTANCE.mEmojis.put(emoji.getUnicode(), emoji);
                    INSTANCE.mMaxLength = Math.max(INSTANCE.mMaxLength, emoji.getUnicode().length());
                }
            }
        }
    }

    public void verifyInstalled() {
        // Throws while the map is empty, that is, before install has run.
        if (mEmojis.isEmpty()) {
            throw new IllegalStateException("Please install EmojiManager through EmojiManager.install() before using it.");
        }
    }

    /**
     * The longest emoji that starts at index start of text, or null.
     */
    public Emoji findEmoji(CharSequence text, int start, int end) {
        // Tries lengths from the longest possible down to one, so the first hit is the longest
        // match; e.g. with mMaxLength 4 and three chars left before end, lengths 3, 2 and 1 are
        // tried. An empty or reversed range yields null.
        for (int len = Math.min(mMaxLength, end - start); len > 0; len--) {
            Emoji emoji = mEmojis.get(text.subSequence(start, start + len).toString());
            if (emoji != null) {
                return emoji;
            }
        }
        return null;
    }
}
