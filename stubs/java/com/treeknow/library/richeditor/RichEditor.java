/*
 * Stand-in for the maker's own library module com.treeknow.library.richeditor (not to be fetched):
 * a thin class that hands everything on to the served jp.wasabeef:richeditor-android 2.0.0
 * (a WebView editing editor.html through JavaScript). Its nested OnTextChangeListener is the
 * served one, inherited.
 */
package com.treeknow.library.richeditor;

import android.content.Context;
import android.util.AttributeSet;

public class RichEditor extends jp.wasabeef.richeditor.RichEditor {

    public RichEditor(Context context) {
        super(context);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
