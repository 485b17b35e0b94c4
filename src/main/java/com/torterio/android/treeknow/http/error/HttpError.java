package com.torterio.android.treeknow.http.error;

/**
 * A failed request of the app's HTTP layer: the server's business code and message, or one of the
 * layer's own codes (NETWORK_ERROR when the server can't be reached), and the server's extra data as
 * a JSON string.
 */
public class HttpError extends Exception {

    /** the server answered with an HTTP error status */
    public static final int SERVER_ERROR = -1;
    /** the answer could not be read */
    public static final int PARSE_ERROR = -2;
    /** no network: the server could not be reached */
    public static final int NETWORK_ERROR = -4;

    private int mErrorCode;
    private String mErrorMsg;
    private String mExtra;

    public HttpError(int errorCode, String errorMsg) {
        this(errorCode, errorMsg, null);
    }

    public HttpError(int errorCode, String errorMsg, String extra) {
        super(errorMsg);
        mErrorCode = errorCode;
        mErrorMsg = errorMsg;
        mExtra = extra;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public String getExtra() {
        return mExtra;
    }
}
