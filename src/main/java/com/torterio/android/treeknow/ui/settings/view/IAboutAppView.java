/*
 * Callbacks through which a version check reports new version, none, failure or timeout.
 */
package com.torterio.android.treeknow.ui.settings.view;

public interface IAboutAppView {
    void showNewVersionViews();
    void showCheckVersionFailureViews();
    void showNoNewVersionViews();
    void showCheckVersionTimeoutViews();
}
