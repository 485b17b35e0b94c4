/*
 * Answers media queries for picker results under the authority cloud.test.media. uriOf puts a
 * file's absolute path in the "path" query parameter of a content Uri, and query returns a one-row
 * cursor whose _data column holds that path. install must run before such Uris are delivered; the
 * write methods and getType do nothing.
 */
package com.torterio.android.treeknow.cloud;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store as the pickers (ACTION_GET_CONTENT) answer it: a content Uri whose DATA
 * column is the picked file's path.
 */
public class PickedFiles extends ContentProvider {

    static final String AUTHORITY = "cloud.test.media";

    static void install() {
        Robolectric.setupContentProvider(PickedFiles.class, AUTHORITY);
    }

    static Uri uriOf(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY)
                .appendQueryParameter("path", file.getAbsolutePath()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Projection, selection and sort order are ignored; the only column is _data.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
        // A Uri without the "path" parameter gives a null value in this row.
        cursor.addRow(new Object[]{uri.getQueryParameter("path")});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
