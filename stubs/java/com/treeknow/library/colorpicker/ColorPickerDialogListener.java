/*
 * Stand-in for the maker's own library module com.treeknow.library.colorpicker (not to be fetched):
 * the listener of ColorPickerDialog, handed on to the served com.jaredrummler:colorpicker 1.0.2
 * listener by ColorPickerDialog.
 */
package com.treeknow.library.colorpicker;

public interface ColorPickerDialogListener {

    void onColorSelected(int dialogId, int color);

    void onDialogDismissed(int dialogId);
}
