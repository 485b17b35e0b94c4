package com.torterio.android.treeknow.ui.base;

/**
 * Marks the presenters of the MVP screens.
 */
public interface BasePresenter {
}
