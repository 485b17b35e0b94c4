/*
 * Text field that shows emoji characters in its content as image spans. Each text change sends the
 * inserted range to EmojiHandler, using the size and alignment read from the Emojicon XML
 * attributes. input and backspace let an emoji keyboard type into the field.
 */
package com.torterio.android.treeknow.views.emoji.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.emoji.manager.Emoji;
import com.torterio.android.treeknow.views.emoji.manager.EmojiHandler;
import com.torterio.android.treeknow.views.emoji.manager.EmojiManager;

public class EmojiEditText extends AppCompatEditText {

    private int mEmojiconSize;
    private int mEmojiconTextSize;
    private int mEmojiconAlignment;
    private boolean mUseSystemDefault = false;

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public EmojiEditText(Context context) {
        this(context, null);
    }

    private void init(@Nullable AttributeSet attrs) {
        if (!isInEditMode()) {
            EmojiManager.getInstance().verifyInstalled();
        }

        // Emojicon styleable indices: 1 = size, 0 = alignment, 4 = use system default
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Emojicon);
        mEmojiconSize = (int) ta.getDimension(1, getTextSize());
        mEmojiconAlignment = ta.getInt(0, 1);
        mUseSystemDefault = ta.getBoolean(4, false);
        ta.recycle();

        mEmojiconTextSize = (int) getTextSize();
        // Setting the text again after the fields above are filled fires onTextChanged over all
        // existing text, so text set in XML gets spans with the configured size.
        setText(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        updateText(start, lengthBefore, lengthAfter);
    }

    public void setEmojiSize(int pixels) {
        mEmojiconSize = pixels;
        // Rescans the whole text from offset 0, so emojis already present are spanned again at the
        // new size.
        updateText(0, 0, getText().length());
    }

    private void updateText(int start, int before, int after) {
        // Skip any change that inserted nothing. Insertions and replacements get emoji spans
        // added over the inserted range.
        if (after == 0) return;

        // For example, typing one character at offset 3 gives start 3 and after 1, so only that
        // one character is scanned.
        EmojiHandler.getInstance().addEmojis(getContext(), getText(), start, after, mEmojiconSize, mEmojiconAlignment, mEmojiconTextSize, mUseSystemDefault);
    }

    /**
     * Backspace.
     */
    public void backspace() {
        // Sends a Delete key-down through the view's own key handling, so it deletes as the
        // hardware key would.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);
        dispatchKeyEvent(event);
    }

    /**
     * Input Emoji
     */
    public void input(Emoji emoji) {
        if (emoji == null) {
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // A negative start means there is no cursor, so the emoji goes at the end.
        if (start < 0) {
            append(emoji.getUnicode());
        } else {
            // Backward selections are ordered first: start 5 and end 2 replace offsets 2 to 5.
            getText().replace(Math.min(start, end), Math.max(start, end),
                    emoji.getUnicode(), 0, emoji.getUnicode().length());
        }
    }

}
