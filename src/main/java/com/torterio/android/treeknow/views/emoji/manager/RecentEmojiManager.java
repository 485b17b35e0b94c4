/*
 * Keeps an ordered list of recently used emojis, newest first and capped at MAX_SIZE, stored in
 * SharedPreferences as their texts joined by "~". The list loads lazily on the first read or add;
 * persist writes it back, and nothing is saved until persist is called.
 */
package com.torterio.android.treeknow.views.emoji.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The emojis used last (newest first, at most one page), kept in SharedPreferences.
 */
public class RecentEmojiManager {

    private static final String PREF_NAME = "emoji_recent";
    private static final String KEY_RECENTS = "recents";
    private static final String SEPARATOR = "~";
    private static final int MAX_SIZE = 35;

    private SharedPreferences mPref;
    private List<Emoji> mRecents;

    public RecentEmojiManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public Collection<Emoji> getRecentEmojis() {
        if (mRecents == null) {
            mRecents = new ArrayList<>();
            String saved = mPref.getString(KEY_RECENTS, "");
            if (!TextUtils.isEmpty(saved)) {
                for (String unicode : saved.split(SEPARATOR)) {
                    // Each saved piece maps to the longest emoji at its start; pieces that match
                    // none, or repeat an earlier one, are dropped.
                    Emoji emoji = EmojiManager.getInstance().findEmoji(unicode, 0, unicode.length());
                    if (emoji != null && !mRecents.contains(emoji)) {
                        mRecents.add(emoji);
                    }
                }
            }
        }
        // A copy, so callers cannot reorder or grow the held list.
        return new ArrayList<>(mRecents);
    }

    public void addEmoji(Emoji emoji) {
        getRecentEmojis();
        // Removing first moves an emoji already present to the front instead of listing it twice;
        // e.g. with [B, A], adding A gives [A, B].
        mRecents.remove(emoji);
        mRecents.add(0, emoji);
        while (mRecents.size() > MAX_SIZE) {
            mRecents.remove(mRecents.size() - 1);
        }
    }

    public void persist() {
        if (mRecents == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mRecents.size(); i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(mRecents.get(i).getUnicode());
        }
        mPref.edit().putString(KEY_RECENTS, sb.toString()).apply();
    }
}
