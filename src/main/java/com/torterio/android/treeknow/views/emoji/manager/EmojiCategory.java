package com.torterio.android.treeknow.views.emoji.manager;

/**
 * A group of emojis shown on one page of the emoji keyboard.
 */
public interface EmojiCategory {
    Emoji[] getEmojis();
}
