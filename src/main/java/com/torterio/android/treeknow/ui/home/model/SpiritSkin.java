/*
 * A record stored through Bmob that pairs a skin package file with its version code and size.
 */
package com.torterio.android.treeknow.ui.home.model;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class SpiritSkin extends BmobObject {

    public BmobFile skin_package;

    public Integer version_code;

    public Integer file_size;

}
