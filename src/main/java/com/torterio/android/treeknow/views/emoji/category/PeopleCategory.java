/*
 * Defines the largest emoji category as one table of 35 entries, built once when the class loads
 * and returned by getEmojis. Each entry pairs a hex int with the drawable whose name spells the
 * same digits in lower case.
 */
package com.torterio.android.treeknow.views.emoji.category;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiCategory;

public final class PeopleCategory implements EmojiCategory {

    /**
     * The values run without a gap from 0x1F600 to 0x1F622 in rising order, which is 0x22 + 1 = 35
     * entries. An entry added inside that run needs a matching drawable, named with the same
     * lower-case hex digits, to exist.
     */
    public static final Emoji[] DATA = new Emoji[]{
            new Emoji(0x1F600, R.drawable.emoji_ios_1f600),
            new Emoji(0x1F601, R.drawable.emoji_ios_1f601),
            new Emoji(0x1F602, R.drawable.emoji_ios_1f602),
            new Emoji(0x1F603, R.drawable.emoji_ios_1f603),
            new Emoji(0x1F604, R.drawable.emoji_ios_1f604),
            new Emoji(0x1F605, R.drawable.emoji_ios_1f605),
            new Emoji(0x1F606, R.drawable.emoji_ios_1f606),
            new Emoji(0x1F607, R.drawable.emoji_ios_1f607),
            new Emoji(0x1F608, R.drawable.emoji_ios_1f608),
            new Emoji(0x1F609, R.drawable.emoji_ios_1f609),
            new Emoji(0x1F60A, R.drawable.emoji_ios_1f60a),
            new Emoji(0x1F60B, R.drawable.emoji_ios_1f60b),
            new Emoji(0x1F60C, R.drawable.emoji_ios_1f60c),
            new Emoji(0x1F60D, R.drawable.emoji_ios_1f60d),
            new Emoji(0x1F60E, R.drawable.emoji_ios_1f60e),
            new Emoji(0x1F60F, R.drawable.emoji_ios_1f60f),
            new Emoji(0x1F610, R.drawable.emoji_ios_1f610),
            new Emoji(0x1F611, R.drawable.emoji_ios_1f611),
            new Emoji(0x1F612, R.drawable.emoji_ios_1f612),
            new Emoji(0x1F613, R.drawable.emoji_ios_1f613),
            new Emoji(0x1F614, R.drawable.emoji_ios_1f614),
            new Emoji(0x1F615, R.drawable.emoji_ios_1f615),
            new Emoji(0x1F616, R.drawable.emoji_ios_1f616),
            new Emoji(0x1F617, R.drawable.emoji_ios_1f617),
            new Emoji(0x1F618, R.drawable.emoji_ios_1f618),
            new Emoji(0x1F619, R.drawable.emoji_ios_1f619),
            new Emoji(0x1F61A, R.drawable.emoji_ios_1f61a),
            new Emoji(0x1F61B, R.drawable.emoji_ios_1f61b),
            new Emoji(0x1F61C, R.drawable.emoji_ios_1f61c),
            new Emoji(0x1F61D, R.drawable.emoji_ios_1f61d),
            new Emoji(0x1F61E, R.drawable.emoji_ios_1f61e),
            new Emoji(0x1F61F, R.drawable.emoji_ios_1f61f),
            new Emoji(0x1F620, R.drawable.emoji_ios_1f620),
            new Emoji(0x1F621, R.drawable.emoji_ios_1f621),
            new Emoji(0x1F622, R.drawable.emoji_ios_1f622)
    };

    @Override
    public Emoji[] getEmojis() {
        // Every call returns the same static array instance, not a copy. A caller that reorders or
        // replaces entries changes what every other caller sees, including any order that depends
        // on the list above.
        return DATA;
    }
}
