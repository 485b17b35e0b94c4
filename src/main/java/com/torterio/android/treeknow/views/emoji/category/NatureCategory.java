/*
 * Defines one emoji category as a fixed table of six entries. Each entry pairs a hex int with the
 * drawable whose name repeats those digits, and getEmojis hands the table out.
 */
package com.torterio.android.treeknow.views.emoji.category;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiCategory;

public final class NatureCategory implements EmojiCategory {

    public static final Emoji[] DATA = new Emoji[]{
            new Emoji(0x1F436, R.drawable.emoji_ios_1f436),
            new Emoji(0x1F431, R.drawable.emoji_ios_1f431),
            new Emoji(0x1F42D, R.drawable.emoji_ios_1f42d),
            new Emoji(0x1F439, R.drawable.emoji_ios_1f439),
            new Emoji(0x1F430, R.drawable.emoji_ios_1f430),
            new Emoji(0x1F43B, R.drawable.emoji_ios_1f43b)
    };

    @Override
    public Emoji[] getEmojis() {
        // Every call returns the same static array, so changes by a caller are visible everywhere.
        return DATA;
    }
}
