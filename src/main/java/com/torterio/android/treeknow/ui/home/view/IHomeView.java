package com.torterio.android.treeknow.ui.home.view;

/**
 * IHomeView
 */
public interface IHomeView {

    /**
     * 显示精灵皮肤
     */
    void showSpiritSkinView();

    /**
     * 显示无精灵皮肤View
     */
    void showNoSpiritSkinsView();

    /**
     * 显示下载精灵皮肤开始View
     */
    void showDownloadSpiritStartViews();

    /**
     * 更新下载进度View
     */
    void updateDownloadProgressView(int progress);

    /**
     * 显示下载精灵皮肤成功View
     */
    void showDownloadSpiritSuccessViews();

    /**
     * 显示下载精灵皮肤失败View
     */
    void showDownloadSpiritFailureViews();
}
