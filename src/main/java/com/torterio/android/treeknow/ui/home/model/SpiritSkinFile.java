package com.torterio.android.treeknow.ui.home.model;

/**
 * One entry of spirit_skin/config.json: the GIF file, relative to the skin folder until HomeData resolves it.
 */
public class SpiritSkinFile {

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
