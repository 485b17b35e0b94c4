// Stand-in for the Bmob SDK's BatchResult (cn.bmob.v3.datatype): the outcome of one batch operation.
package cn.bmob.v3.datatype;

import cn.bmob.v3.exception.BmobException;

public class BatchResult {

    private final boolean mSuccess;
    private final String mObjectId;
    private final BmobException mError;

    public BatchResult(boolean success, String objectId, BmobException error) {
        mSuccess = success;
        mObjectId = objectId;
        mError = error;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public BmobException getError() {
        return mError;
    }
}
