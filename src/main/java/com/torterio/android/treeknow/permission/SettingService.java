package com.torterio.android.treeknow.permission;

/**
 * <p>Automatically into the settings interface.</p>
 */
public interface SettingService extends Cancelable {

    /**
     * The user agrees to guide the settings page.
     */
    void execute();

}
