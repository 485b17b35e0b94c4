package com.torterio.android.treeknow.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A dialog with a message and a 0..100 progress bar; back cancels it.
 */
public class ProcessingProgressDialog extends ProgressDialog {

    public ProcessingProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setMax(100);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
