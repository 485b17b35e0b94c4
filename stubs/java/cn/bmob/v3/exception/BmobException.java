// Stand-in for the Bmob SDK's BmobException (cn.bmob.v3): an error code and a message.
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    private int mErrorCode;

    public BmobException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public BmobException(String message) {
        this(9015, message);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public String toString() {
        return "errorCode:" + mErrorCode + ",errorMsg:" + getMessage();
    }
}
