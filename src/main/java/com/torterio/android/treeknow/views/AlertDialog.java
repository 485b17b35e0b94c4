/*
 * Subclass of the platform alert dialog whose Builder collects a title, a message, a content view
 * or a choice list, buttons and cancel behaviour, and whose create() applies them to a new
 * instance. Button labels are registered with the platform, while the real button listeners are
 * parked in two fields; onCreate then swaps each button's click handling for one that dismisses
 * before calling back. The parked listeners must therefore be in place before the dialog is first
 * shown, which create() ensures.
 */
package com.torterio.android.treeknow.views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

/**
 * The app's dialog, built like the platform one: {@code AlertDialog.build(ctx).setTitle(..)
 * .setPositiveButton(..).show()}. A button closes the dialog first and then calls its listener
 * with {@link DialogInterface#BUTTON_POSITIVE} / {@link DialogInterface#BUTTON_NEGATIVE}, so a
 * listener may show the same dialog again. A single-choice item calls its listener with the
 * item index and leaves the dialog open.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Set by Builder.create and read once in onCreate; a change after the first show does not
     * reach the buttons.
     */
    private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;

    /**
     * Private, so instances come only from Builder.create.
     */
    private AlertDialog(Context context) {
        super(context);
    }

    public static Builder build(Context context) {
        return new Builder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate because the platform creates the button views there; before that,
        // getButton has no views to return.
        bindButton(BUTTON_POSITIVE, mPositiveListener);
        bindButton(BUTTON_NEGATIVE, mNegativeListener);
    }

    private void bindButton(final int which, final DialogInterface.OnClickListener listener) {
        Button button = getButton(which);
        if (button == null) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A dismiss, not a cancel, so a button click never reaches the OnCancelListener
                // set in the Builder.
                dismiss();
                if (listener != null) {
                    listener.onClick(AlertDialog.this, which);
                }
            }
        });
    }

    public static class Builder {

        private Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        /**
         * Default true: the back key cancels the dialog and the OnCancelListener runs.
         */
        private boolean mCancelable = true;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private String[] mItems;
        /**
         * Index of the item to show checked; out of range, e.g. -1, checks nothing.
         */
        private int mCheckedItem;
        private DialogInterface.OnClickListener mItemListener;
        private DialogInterface.OnCancelListener mOnCancelListener;

        private Builder(Context context) {
            mContext = context;
        }

        /**
         * Resource overloads resolve the text at once with the builder's context and then share
         * the String setter.
         */
        public Builder setTitle(int resId) {
            return setTitle(mContext.getString(resId));
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(mContext.getString(resId));
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getString(resId), listener);
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(resId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setSingleChoiceItems(int arrayResId, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            // Reads the string array resource and passes it to the array setter.
            return setSingleChoiceItems(mContext.getResources().getStringArray(arrayResId),
                    checkedItem, listener);
        }

        public Builder setSingleChoiceItems(String[] items, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            mItems = items;
            mCheckedItem = checkedItem;
            mItemListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mOnCancelListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // A choice list wins over a custom view: when both are set, only the list is shown.
            if (mItems != null) {
                ListView list = new ListView(mContext);
                // Single choice mode lets the list itself move the check mark to the tapped row,
                // while the dialog stays open.
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setAdapter(new ArrayAdapter<>(mContext,
                        android.R.layout.simple_list_item_single_choice, mItems));
                if (mCheckedItem >= 0 && mCheckedItem < mItems.length) {
                    list.setItemChecked(mCheckedItem, true);
                }
                // A final local for the anonymous click handler; the position it passes is the
                // index into mItems.
                final DialogInterface.OnClickListener itemListener = mItemListener;
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (itemListener != null) {
                            itemListener.onClick(dialog, position);
                        }
                    }
                });
                dialog.setView(list);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            // The platform handler is replaced in onCreate; a label is all it needs here.
            if (mPositiveText != null) {
                // The cast picks the setButton overload taking a listener over the one taking a
                // Message, which a bare null would leave ambiguous.
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, (DialogInterface.OnClickListener) null);
                dialog.mPositiveListener = mPositiveListener;
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, (DialogInterface.OnClickListener) null);
                dialog.mNegativeListener = mNegativeListener;
            }
            dialog.setCancelable(mCancelable);
            dialog.setOnCancelListener(mOnCancelListener);
            return dialog;
        }

        public AlertDialog show() {
            // Each call creates and shows a new dialog from the builder's current settings, so one
            // builder can show several dialogs.
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
