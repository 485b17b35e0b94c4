/*
 * Bottom action sheet built in code as a DialogFragment. The Builder only gathers titles, the
 * outside-tap flag and the listener, and show() copies them into a fresh fragment that
 * onCreateDialog turns into a column of buttons. The mCancel flag, shared between the button
 * handlers and onDismiss, is what lets the single dismiss callback tell a chosen button from any
 * other way of closing.
 */
package com.torterio.android.treeknow.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torterio.android.treeknow.R;

/**
 * A sheet of buttons at the bottom of the screen with a cancel button under them:
 * {@code ActionSheet.createBuilder(ctx, fm).setCancelButtonTitle(..).setOtherButtonTitles(..)
 * .setCancelableOnTouchOutside(..).setListener(..).show()}. A button closes the sheet and the
 * listener gets onOtherButtonClick with the button's index; once the sheet is gone it gets
 * onDismiss, with isCancel true when the cancel button, back or an outside tap closed it.
 */
public class ActionSheet extends DialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private static final String TAG = "action_sheet";

    private String mCancelTitle;
    private String[] mOtherTitles = new String[0];
    private boolean mCancelableOnTouchOutside;
    private ActionSheetListener mListener;
    /**
     * Starts true; only an other-button click sets it false, and no code sets it back to true.
     */
    private boolean mCancel = true;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.parseColor("#F2F2F2"));
        for (int i = 0; i < mOtherTitles.length; i++) {
            final int index = i;
            // A 1dp top margin leaves a thin line of the grey sheet background between buttons;
            // the cancel button below gets 8dp for a wider gap.
            TextView button = createButton(context, mOtherTitles[i], 1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleared before dismissing, because the dismissal ends in onDismiss, which
                    // reads this flag to report isCancel.
                    mCancel = false;
                    dismissAllowingStateLoss();
                    if (mListener != null) {
                        mListener.onOtherButtonClick(ActionSheet.this, index);
                    }
                }
            });
            sheet.addView(button);
        }
        TextView cancel = createButton(context, mCancelTitle, 8);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        sheet.addView(cancel);
        dialog.setContentView(sheet);
        // Only the outside-tap rule is set here; the Builder's flag defaults to false, and the
        // back key still cancels.
        dialog.setCanceledOnTouchOutside(mCancelableOnTouchOutside);

        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background drops the default dialog frame, and bottom gravity
            // with full width pins the sheet as a strip along the screen's bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /**
     * Sizes are given in dp, scaled by the density and then truncated: at density 2.0 the button
     * is 96px tall and an 8dp margin is 16px.
     */
    private TextView createButton(Context context, String title, int topMarginDp) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView button = new TextView(context);
        button.setText(title);
        button.setTextSize(16);
        button.setTextColor(Color.parseColor("#333333"));
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(R.drawable.selector_action_sheet_button);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
        params.topMargin = (int) (topMarginDp * density);
        button.setLayoutParams(params);
        return button;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onDismiss(this, mCancel);
        }
    }

    public static class Builder {

        private Context mContext;
        private FragmentManager mFragmentManager;
        private String mCancelTitle;
        private String[] mOtherTitles = new String[0];
        private boolean mCancelableOnTouchOutside;
        private ActionSheetListener mListener;

        private Builder(Context context, FragmentManager fragmentManager) {
            mContext = context;
            mFragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(int resId) {
            // The title text is resolved at once with the builder's context; without this call the
            // cancel button has no text.
            mCancelTitle = mContext.getString(resId);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            // The array is kept as given; with no titles only the cancel button is shown.
            mOtherTitles = titles;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            mCancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.mCancelTitle = mCancelTitle;
            sheet.mOtherTitles = mOtherTitles;
            sheet.mCancelableOnTouchOutside = mCancelableOnTouchOutside;
            sheet.mListener = mListener;
            // The sheet is added under the tag "action_sheet" with no container, as a dialog
            // fragment; commitAllowingStateLoss allows this even after the activity has saved its
            // state, and the transaction runs later, so the dialog is not up yet when show()
            // returns.
            mFragmentManager.beginTransaction().add(sheet, TAG).commitAllowingStateLoss();
            return sheet;
        }
    }
}
