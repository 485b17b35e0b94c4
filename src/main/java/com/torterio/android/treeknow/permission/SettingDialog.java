/*
 * Builds a non-cancelable alert that offers either to open the app's settings page or to give up,
 * driving a SettingService. Both default buttons share one click listener. The positive button
 * calls execute() and then the optional SettingDialogListener's onSettingClicked(); the negative
 * one calls cancel() and then onCancelClicked(). Setters replace texts on the one builder and
 * return this for chaining, so they must run before show(). The listener field is read only at
 * click time, so setSettingDialogListener works whether it is called before or after show().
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
 * Default AlertDialog that offers to open the settings through a {@link SettingService}.
 */
public class SettingDialog {

    private SettingService mSettingService;
    private AlertDialog.Builder mBuilder;

    /**
     * The service runs before the extra listener is notified, so the listener is told only after
     * the settings intent has been started (positive) or the service cancelled (negative); a null
     * mListener just skips the notification.
     */
    private DialogInterface.OnClickListener mClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: {
                    mSettingService.execute();
                    if (mListener != null) {
                        mListener.onSettingClicked();
                    }
                    break;
                }
                case DialogInterface.BUTTON_NEGATIVE: {
                    mSettingService.cancel();
                    if (mListener != null) {
                        mListener.onCancelClicked();
                    }
                    break;
                }
            }
        }
    };

    SettingDialog(@NonNull Context context, @NonNull SettingService settingService) {
        mSettingService = settingService;
        mBuilder = AlertDialog.build(context).setCancelable(false)
                .setTitle(R.string.permission_title_permission_failed)
                .setMessage(R.string.permission_message_permission_failed)
                .setPositiveButton(R.string.permission_setting, mClickListener)
                .setNegativeButton(R.string.permission_cancel, mClickListener);
    }

    @NonNull
    public SettingDialog setTitle(@NonNull String message) {
        mBuilder.setTitle(message);
        return this;
    }

    @NonNull
    public SettingDialog setTitle(@StringRes int resId) {
        mBuilder.setTitle(resId);
        return this;
    }

    @NonNull
    public SettingDialog setMessage(@NonNull String message) {
        mBuilder.setMessage(message);
        return this;
    }

    @NonNull
    public SettingDialog setMessage(@StringRes int resId) {
        mBuilder.setMessage(resId);
        return this;
    }

    /**
     * The caller's listener replaces the shared one here, so neither SettingService.cancel() nor
     * onCancelClicked() runs when this button is pressed.
     */
    @NonNull
    public SettingDialog setNegativeButton(@NonNull String title,
                                           @Nullable DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(title, listener);
        return this;
    }

    @NonNull
    public SettingDialog setNegativeButton(@StringRes int resId,
                                           @Nullable DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(resId, listener);
        return this;
    }

    /**
     * The label changes but the shared listener stays, so this button still opens settings and
     * notifies mListener.
     */
    @NonNull
    public SettingDialog setPositiveButton(@NonNull String title) {
        mBuilder.setPositiveButton(title, mClickListener);
        return this;
    }

    @NonNull
    public SettingDialog setPositiveButton(@StringRes int resId) {
        mBuilder.setPositiveButton(resId, mClickListener);
        return this;
    }

    public void show() {
        mBuilder.show();
    }

    private SettingDialogListener mListener;

    public SettingDialog setSettingDialogListener(SettingDialogListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Optional callback told which button was pressed, after the SettingService has already been
     * asked to act.
     */
    public interface SettingDialogListener {

        void onSettingClicked();

        void onCancelClicked();
    }
}
