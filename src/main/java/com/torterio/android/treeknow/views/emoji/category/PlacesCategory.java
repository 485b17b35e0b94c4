/*
 * Supplies one page of the emoji keyboard as a fixed array of six emojis, each one code point
 * paired with a drawable; EmojiManager.install reads it together with the other categories.
 */
package com.torterio.android.treeknow.views.emoji.category;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiCategory;

public final class PlacesCategory implements EmojiCategory {

    public static final Emoji[] DATA = new Emoji[]{
            new Emoji(0x1F697, R.drawable.emoji_ios_1f697),
            new Emoji(0x1F695, R.drawable.emoji_ios_1f695),
            new Emoji(0x1F699, R.drawable.emoji_ios_1f699),
            new Emoji(0x1F68C, R.drawable.emoji_ios_1f68c),
            new Emoji(0x1F68E, R.drawable.emoji_ios_1f68e),
            new Emoji(0x1F693, R.drawable.emoji_ios_1f693)
    };

    @Override
    public Emoji[] getEmojis() {
        // The shared array itself is returned, so every caller sees the same entries.
        return DATA;
    }
}
