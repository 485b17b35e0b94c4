package com.torterio.android.treeknow.http;

/**
 * A successful answer of the app's HTTP layer: the data (an object of the requested data type, or a
 * List of it when the server sent an array) and the extra (an object of the requested extra type).
 */
public class HttpResponseEntry {

    private Object mData;
    private Object mExtra;

    public HttpResponseEntry(Object data, Object extra) {
        mData = data;
        mExtra = extra;
    }

    public Object getData() {
        return mData;
    }

    public Object getExtra() {
        return mExtra;
    }
}
