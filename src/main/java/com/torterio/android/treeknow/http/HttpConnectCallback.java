package com.torterio.android.treeknow.http;

import com.torterio.android.treeknow.http.error.HttpError;

/**
 * The outcome of HttpManager.sendHttpRequest, called on the request's worker thread.
 */
public interface HttpConnectCallback {

    void onRequestOk(HttpResponseEntry entry);

    void onRequestFailure(HttpError error);
}
