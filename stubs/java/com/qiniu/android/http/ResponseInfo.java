// Stand-in for the Qiniu upload SDK's ResponseInfo (com.qiniu.android.http): the outcome of one upload.
package com.qiniu.android.http;

public final class ResponseInfo {

    public static final int Cancelled = -2;
    public static final int NetworkError = -1;
    public static final int InvalidFile = -3;

    public final int statusCode;
    public final String error;

    /**
     * Only a status code and an error are kept here; the SDK's ResponseInfo also carries request
     * details such as the request id.
     */
    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    public boolean isCancelled() {
        return statusCode == Cancelled;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
