/*
 * Defines one emoji category as a fixed table of six entries. Each entry pairs a hex int with the
 * drawable whose name repeats those hex digits, and getEmojis returns that table.
 */
package com.torterio.android.treeknow.views.emoji.category;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiCategory;

public final class FoodsCategory implements EmojiCategory {

    public static final Emoji[] DATA = new Emoji[]{
            new Emoji(0x1F34F, R.drawable.emoji_ios_1f34f),
            new Emoji(0x1F34E, R.drawable.emoji_ios_1f34e),
            new Emoji(0x1F350, R.drawable.emoji_ios_1f350),
            new Emoji(0x1F34A, R.drawable.emoji_ios_1f34a),
            new Emoji(0x1F34B, R.drawable.emoji_ios_1f34b),
            new Emoji(0x1F34C, R.drawable.emoji_ios_1f34c)
    };

    @Override
    public Emoji[] getEmojis() {
        // Every call returns the same static array, so changes by a caller are visible everywhere.
        return DATA;
    }
}
