/*
 * Defines one emoji category as a fixed table of six entries. Each entry pairs a hex int with the
 * drawable whose name repeats those digits, and getEmojis hands the table out.
 */
package com.torterio.android.treeknow.views.emoji.category;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiCategory;

public final class ObjectsCategory implements EmojiCategory {

    public static final Emoji[] DATA = new Emoji[]{
            new Emoji(0x231A, R.drawable.emoji_ios_231a),
            new Emoji(0x1F4F1, R.drawable.emoji_ios_1f4f1),
            new Emoji(0x1F4BB, R.drawable.emoji_ios_1f4bb),
            new Emoji(0x2328, R.drawable.emoji_ios_2328),
            new Emoji(0x1F4F7, R.drawable.emoji_ios_1f4f7),
            new Emoji(0x1F4A1, R.drawable.emoji_ios_1f4a1)
    };

    @Override
    public Emoji[] getEmojis() {
        // Every call returns the same static array, so changes by a caller are visible everywhere.
        return DATA;
    }
}
