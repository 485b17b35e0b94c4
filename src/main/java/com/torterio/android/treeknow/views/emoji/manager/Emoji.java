/*
 * Holds one emoji: its code points, its drawable, and the string those code points spell, which
 * EmojiManager uses as its lookup key; equality covers both code points and resource, so the
 * recent-emoji list can find and drop duplicates.
 */
package com.torterio.android.treeknow.views.emoji.manager;

import android.support.annotation.DrawableRes;

import java.util.Arrays;

/**
 * One emoji: its code points and the image that stands for it.
 */
public class Emoji {

    private final int[] mCodePoints;
    private final int mResource;
    private final String mUnicode;

    public Emoji(int codePoint, @DrawableRes int resource) {
        this(new int[]{codePoint}, resource);
    }

    public Emoji(int[] codePoints, @DrawableRes int resource) {
        mCodePoints = codePoints;
        mResource = resource;
        // A code point above 0xFFFF becomes two chars here, so getUnicode().length() counts chars,
        // the unit EmojiHandler spans and EmojiManager matches by.
        mUnicode = new String(codePoints, 0, codePoints.length);
    }

    public String getUnicode() {
        return mUnicode;
    }

    @DrawableRes
    public int getResource() {
        return mResource;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Emoji)) return false;
        Emoji emoji = (Emoji) o;
        return mResource == emoji.mResource && Arrays.equals(mCodePoints, emoji.mCodePoints);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(mCodePoints) + mResource;
    }
}
