/*
 * Stand-in for the maker's own library module com.treeknow.library.colorpicker (not to be fetched):
 * a thin wrapper that hands each call on to the served com.jaredrummler:colorpicker 1.0.2
 * ColorPickerDialog (an android.app.DialogFragment) and its Builder. Called members only.
 */
package com.treeknow.library.colorpicker;

import android.app.FragmentManager;

/**
 * Wraps a com.jaredrummler ColorPickerDialog: the Builder hands each setter to that library's
 * builder and create() wraps its dialog, then setColorPickerDialogListener relays both callbacks
 * unchanged to the given listener, and show hands on to the wrapped dialog.
 */
public class ColorPickerDialog {

    private final com.jaredrummler.android.colorpicker.ColorPickerDialog mDialog;

    private ColorPickerDialog(com.jaredrummler.android.colorpicker.ColorPickerDialog dialog) {
        mDialog = dialog;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setColorPickerDialogListener(final ColorPickerDialogListener listener) {
        mDialog.setColorPickerDialogListener(new com.jaredrummler.android.colorpicker.ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                listener.onColorSelected(dialogId, color);
            }

            @Override
            public void onDialogDismissed(int dialogId) {
                listener.onDialogDismissed(dialogId);
            }
        });
    }

    public void show(FragmentManager manager, String tag) {
        mDialog.show(manager, tag);
    }

    public static final class Builder {

        private final com.jaredrummler.android.colorpicker.ColorPickerDialog.Builder mBuilder =
                com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder();

        public Builder setColor(int color) {
            mBuilder.setColor(color);
            return this;
        }

        public Builder setDialogTitle(int dialogTitle) {
            mBuilder.setDialogTitle(dialogTitle);
            return this;
        }

        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            mBuilder.setShowAlphaSlider(showAlphaSlider);
            return this;
        }

        public Builder setDialogType(int dialogType) {
            mBuilder.setDialogType(dialogType);
            return this;
        }

        public Builder setDialogId(int dialogId) {
            mBuilder.setDialogId(dialogId);
            return this;
        }

        public Builder setAllowPresets(boolean allowPresets) {
            mBuilder.setAllowPresets(allowPresets);
            return this;
        }

        public ColorPickerDialog create() {
            return new ColorPickerDialog(mBuilder.create());
        }
    }
}
