/*
 * Defines one emoji category as a fixed, shared table of Emoji entries, each pairing one code
 * point or a sequence of code points with the drawable that shows it. getEmojis hands this table
 * to whatever reads categories through the EmojiCategory interface.
 */
package com.torterio.android.treeknow.views.emoji.category;

import android.support.annotation.NonNull;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiCategory;

/**
 * Holds no instance state, so every instance returns the same data; it is final and cannot be
 * subclassed to change the table.
 */
public final class SymbolsCategory implements EmojiCategory {

    /**
     * Order here is the order getEmojis returns. Most entries pass a single int. The two entries
     * built from several code points pass an int array instead, with the drawable named after the
     * whole sequence. The array is public, static and not final in its elements, so any code can
     * reach and change it.
     */
    public static final Emoji[] DATA = new Emoji[]{
            new Emoji(0x1F49B, R.drawable.emoji_ios_1f49b),
            new Emoji(0x1F49A, R.drawable.emoji_ios_1f49a),
            new Emoji(0x1F499, R.drawable.emoji_ios_1f499),
            new Emoji(0x1F49C, R.drawable.emoji_ios_1f49c),
            new Emoji(0x1F494, R.drawable.emoji_ios_1f494),
            new Emoji(0x1F495, R.drawable.emoji_ios_1f495),
            new Emoji(0x1F49E, R.drawable.emoji_ios_1f49e),
            new Emoji(0x1F493, R.drawable.emoji_ios_1f493),
            new Emoji(0x1F497, R.drawable.emoji_ios_1f497),
            new Emoji(0x1F496, R.drawable.emoji_ios_1f496),
            new Emoji(0x1F498, R.drawable.emoji_ios_1f498),
            new Emoji(0x1F49D, R.drawable.emoji_ios_1f49d),
            new Emoji(0x1F49F, R.drawable.emoji_ios_1f49f),
            new Emoji(0x271D, R.drawable.emoji_ios_271d),
            new Emoji(0x269B, R.drawable.emoji_ios_269b),
            new Emoji(0x274C, R.drawable.emoji_ios_274c),
            new Emoji(0x1F51E, R.drawable.emoji_ios_1f51e),
            new Emoji(0x2049, R.drawable.emoji_ios_2049),
            new Emoji(0x303D, R.drawable.emoji_ios_303d),
            new Emoji(0x269C, R.drawable.emoji_ios_269c),
            new Emoji(0x267B, R.drawable.emoji_ios_267b),
            new Emoji(0x274E, R.drawable.emoji_ios_274e),
            new Emoji(0x1F310, R.drawable.emoji_ios_1f310),
            new Emoji(0x267F, R.drawable.emoji_ios_267f),
            new Emoji(0x2139, R.drawable.emoji_ios_2139),
            new Emoji(0x1F51F, R.drawable.emoji_ios_1f51f),
            new Emoji(new int[]{0x002A, 0xFE0F, 0x20E3}, R.drawable.emoji_ios_002a_fe0f_20e3),
            new Emoji(0x2197, R.drawable.emoji_ios_2197),
            new Emoji(0x2198, R.drawable.emoji_ios_2198),
            new Emoji(0x2199, R.drawable.emoji_ios_2199),
            new Emoji(0x2196, R.drawable.emoji_ios_2196),
            new Emoji(0x2195, R.drawable.emoji_ios_2195),
            new Emoji(0x2194, R.drawable.emoji_ios_2194),
            new Emoji(0x1F500, R.drawable.emoji_ios_1f500),
            new Emoji(0x1F501, R.drawable.emoji_ios_1f501),
            new Emoji(0x1F502, R.drawable.emoji_ios_1f502),
            new Emoji(0x1F503, R.drawable.emoji_ios_1f503),
            new Emoji(0x2122, R.drawable.emoji_ios_2122),
            new Emoji(0x1F51A, R.drawable.emoji_ios_1f51a),
            new Emoji(0x1F51B, R.drawable.emoji_ios_1f51b),
            new Emoji(0x1F51D, R.drawable.emoji_ios_1f51d),
            new Emoji(0x1F51C, R.drawable.emoji_ios_1f51c),
            new Emoji(0x2611, R.drawable.emoji_ios_2611),
            new Emoji(0x1F50A, R.drawable.emoji_ios_1f50a),
            new Emoji(new int[]{0x1F441, 0xfe0f, 0x200d, 0x1f5e8, 0xfe0f}, R.drawable.emoji_ios_1f441_fe0f_200d_1f5e8_fe0f),
    };

    /**
     * Declared non-null because it always returns the static table, never an empty or missing
     * result.
     */
    @NonNull
    @Override
    public Emoji[] getEmojis() {
        // Returns the shared array itself rather than a copy, so a caller that writes into it
        // changes what every later call to getEmojis sees.
        return DATA;
    }

}
