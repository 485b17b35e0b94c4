/*
 * Wraps a builder for a non-cancelable alert that lets the user either resume or cancel a pending
 * permission Rationale. The package-private constructor presets a default title, message and two
 * buttons. Both buttons route to one shared click listener, which calls resume() for the positive
 * button and cancel() for the negative one. The setters change texts on the same builder and
 * return this for chaining, so they must be called before show() to take effect.
 */
package com.torterio.android.treeknow.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.views.AlertDialog;

/**
 * Default AlertDialog that asks the user to resume or cancel a {@link Rationale}.
 */
public class RationaleDialog {

    private Rationale mRationale;
    private AlertDialog.Builder mBuilder;

    /**
     * Dispatches on the button id: BUTTON_POSITIVE resumes the rationale and BUTTON_NEGATIVE
     * cancels it; any other id, such as a neutral button, is ignored.
     */
    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    mRationale.resume();
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    mRationale.cancel();
                    break;
                }
            }
        }
    };

    RationaleDialog(@NonNull Context context, @NonNull Rationale rationale) {
        mRationale = rationale;
        mBuilder = AlertDialog.build(context).setCancelable(false)
                .setTitle(R.string.permission_title_permission_rationale)
                .setMessage(R.string.permission_message_permission_rationale)
                .setPositiveButton(R.string.permission_resume, mClickListener)
                .setNegativeButton(R.string.permission_cancel, mClickListener);
    }

    @NonNull
    public RationaleDialog setTitle(@NonNull String message) {
        mBuilder.setTitle(message);
        return this;
    }

    @NonNull
    public RationaleDialog setTitle(@StringRes int resId) {
        mBuilder.setTitle(resId);
        return this;
    }

    @NonNull
    public RationaleDialog setMessage(@NonNull String message) {
        mBuilder.setMessage(message);
        return this;
    }

    @NonNull
    public RationaleDialog setMessage(@StringRes int resId) {
        mBuilder.setMessage(resId);
        return this;
    }

    /**
     * The caller's listener takes the place of the shared one, so pressing this button runs that
     * listener instead of calling cancel() on the rationale.
     */
    @NonNull
    public RationaleDialog setNegativeButton(@NonNull String title,
                                             @Nullable DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(title, listener);
        return this;
    }

    @NonNull
    public RationaleDialog setNegativeButton(@StringRes int resId,
                                             @Nullable DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(resId, listener);
        return this;
    }

    /**
     * Only the label changes here; the button keeps the shared listener, so it still resumes the
     * rationale.
     */
    @NonNull
    public RationaleDialog setPositiveButton(@NonNull String title) {
        mBuilder.setPositiveButton(title, mClickListener);
        return this;
    }

    @NonNull
    public RationaleDialog setPositiveButton(@StringRes int resId) {
        mBuilder.setPositiveButton(resId, mClickListener);
        return this;
    }

    public void show() {
        mBuilder.show();
    }
}
