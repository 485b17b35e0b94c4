/*
 * Callbacks showing cache size, cache size after cleaning, and logout results.
 */
package com.torterio.android.treeknow.ui.settings.view;

public interface ISettingsView {
    void showCacheSizeView(long cacheSize);
    void showCacheCleanedViews(long cacheSize);
    void showLogoutViews();
}
