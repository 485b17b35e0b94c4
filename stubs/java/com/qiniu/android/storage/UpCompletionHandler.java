// Stand-in for the Qiniu upload SDK's UpCompletionHandler (com.qiniu.android.storage): called on the main
// thread when an upload ends; response holds the stored "key" on success.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
