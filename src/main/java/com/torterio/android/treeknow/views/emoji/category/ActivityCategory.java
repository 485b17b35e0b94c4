/*
 * Defines one emoji category as a fixed table of six entries. Each entry is built from a hex int
 * and the drawable whose name carries the same hex digits, and getEmojis returns that table.
 */
package com.torterio.android.treeknow.views.emoji.category;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiCategory;

public final class ActivityCategory implements EmojiCategory {

    public static final Emoji[] DATA = new Emoji[]{
            new Emoji(0x26BD, R.drawable.emoji_ios_26bd),
            new Emoji(0x1F3C0, R.drawable.emoji_ios_1f3c0),
            new Emoji(0x1F3C8, R.drawable.emoji_ios_1f3c8),
            new Emoji(0x26BE, R.drawable.emoji_ios_26be),
            new Emoji(0x1F3BE, R.drawable.emoji_ios_1f3be),
            new Emoji(0x1F3D0, R.drawable.emoji_ios_1f3d0)
    };

    @Override
    public Emoji[] getEmojis() {
        // Every call returns the same array instance, so a change made through one caller is seen
        // by all callers.
        return DATA;
    }
}
