/*
 * Lets the screen redraw its user info from a given User.
 */
package com.torterio.android.treeknow.ui.mine.view;

import com.torterio.android.treeknow.ui.register.model.User;

/**
 * MineFragment's view interface
 */

public interface IMineView {

    void updateUserInfoViews(User user);

}
