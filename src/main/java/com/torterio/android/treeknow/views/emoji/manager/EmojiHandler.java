/*
 * Covers each emoji in a range of a Spannable with an ImageSpan of its drawable. Old ImageSpans in
 * the range go first; the scan then walks forward, taking the longest emoji EmojiManager finds at
 * each index and jumping past it, or past one code point when none starts there. The shared
 * instance keeps no state between calls.
 */
package com.torterio.android.treeknow.views.emoji.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * Puts the emoji images over the emoji code points of an editable text.
 */
public class EmojiHandler {

    private static final EmojiHandler INSTANCE = new EmojiHandler();

    private EmojiHandler() {
    }

    public static EmojiHandler getInstance() {
        return INSTANCE;
    }

    public void addEmojis(Context context, Spannable text, int start, int length, int emojiSize,
                          int alignment, int textSize, boolean useSystemDefault) {
        // Returns before touching any span, so with the system default the text's existing spans
        // stay as they are.
        if (useSystemDefault || text == null) {
            return;
        }
        int end = Math.min(text.length(), start + length);
        // Spans left over from a former replacement in this range go first.
        ImageSpan[] old = text.getSpans(start, end, ImageSpan.class);
        for (ImageSpan span : old) {
            text.removeSpan(span);
        }
        int i = Math.max(0, start);
        while (i < end) {
            Emoji emoji = EmojiManager.getInstance().findEmoji(text, i, end);
            if (emoji == null) {
                // Stepping a whole code point keeps the scan from starting inside a surrogate
                // pair.
                i += Character.charCount(Character.codePointAt(text, i));
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, emoji.getResource());
            // Without a drawable the chars stay plain, but they are still skipped below.
            if (drawable != null) {
                drawable.setBounds(0, 0, emojiSize, emojiSize);
                text.setSpan(new ImageSpan(drawable, alignment), i, i + emoji.getUnicode().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i += emoji.getUnicode().length();
        }
    }
}
