/*
 * Defines the flag category as six entries, each built from an array of two hex ints plus the
 * drawable whose name joins both values with an underscore. getEmojis returns that table.
 */
package com.torterio.android.treeknow.views.emoji.category;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiCategory;

public final class FlagsCategory implements EmojiCategory {

    /**
     * Unlike the other categories, each entry here passes an int array; the drawable name lists
     * its two values in the same order.
     */
    public static final Emoji[] DATA = new Emoji[]{
            new Emoji(new int[]{0x1F1E8, 0x1F1F3}, R.drawable.emoji_ios_1f1e8_1f1f3),
            new Emoji(new int[]{0x1F1FA, 0x1F1F8}, R.drawable.emoji_ios_1f1fa_1f1f8),
            new Emoji(new int[]{0x1F1EF, 0x1F1F5}, R.drawable.emoji_ios_1f1ef_1f1f5),
            new Emoji(new int[]{0x1F1EC, 0x1F1E7}, R.drawable.emoji_ios_1f1ec_1f1e7),
            new Emoji(new int[]{0x1F1EB, 0x1F1F7}, R.drawable.emoji_ios_1f1eb_1f1f7),
            new Emoji(new int[]{0x1F1E9, 0x1F1EA}, R.drawable.emoji_ios_1f1e9_1f1ea)
    };

    @Override
    public Emoji[] getEmojis() {
        // Every call returns the same static array, not a copy.
        return DATA;
    }
}
