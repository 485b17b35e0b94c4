package com.umeng.socialize.shareboard;

/**
 * Stand-in for the Umeng share SDK (com.umeng.socialize): the look of the share board. The plain
 * board of this stand-in only keeps the value.
 */
public class ShareBoardConfig {

    public static final int BG_SHAPE_NONE = 0;

    private int mMenuItemBackgroundShape;

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) {
        mMenuItemBackgroundShape = shape;
        return this;
    }
}
