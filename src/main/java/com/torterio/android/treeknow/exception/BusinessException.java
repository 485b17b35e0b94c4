package com.torterio.android.treeknow.exception;

import cn.bmob.v3.exception.BmobException;

/**
 * An error of a backend call as the views show it: a code and a message.
 */
public class BusinessException extends Exception {

    private int mErrorCode;
    private String mMessage;

    public BusinessException() {
    }

    public BusinessException(BmobException e) {
        if (e != null) {
            mErrorCode = e.getErrorCode();
            mMessage = e.getMessage();
        }
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }
}
