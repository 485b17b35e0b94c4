package com.torterio.android.treeknow.utils;

import java.io.File;

public class FileUtils {

    /**
     * The total length in bytes of the file, or of all files under the directory; 0 for null.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /**
     * Deletes everything under the directory (the directory itself stays) and returns the size
     * left in it afterwards, 0 when all was deleted.
     */
    public static long deleteFile(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                MediaUtils.deleteFile(child);
            }
        }
        return getFileSize(dir);
    }
}
