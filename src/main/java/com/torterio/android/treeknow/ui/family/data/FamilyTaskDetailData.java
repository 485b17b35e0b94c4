/*
 * Fetches, deletes and performs a single family task identified by tid, reporting to the
 * FamilyTaskDetailCallback supplied in the constructor. Each method sends one GET request through
 * HttpManager, and every callback method is invoked inside runOnUIThread. A network failure calls
 * onNetworkError with false from the detail request and true from the delete request. Other
 * failures become a BusinessException holding the server's message.
 */
package com.torterio.android.treeknow.ui.family.data;

import android.util.Log;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.http.HttpConnectCallback;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.http.HttpRequestEntry;
import com.torterio.android.treeknow.http.HttpResponseEntry;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;

public class FamilyTaskDetailData extends BaseData {

    /**
     * Source of the Context for HttpManager and passed to each sendHttpRequest call.
     */
    private ActivityFragmentActive mActive;

    /**
     * Set once in the constructor; receives every posted result.
     */
    private FamilyTaskDetailCallback mCallback;

    public FamilyTaskDetailData(ActivityFragmentActive active, FamilyTaskDetailCallback callback) {
        this.mActive = active;
        this.mCallback = callback;
    }

    /**
     * The reply is read as a FamilyTask and passed to the callback as is.
     */
    public void requestFamilyTaskDetail(final int tid) {

        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.app.example/api/5b90866281f08");
        entry.addRequestParam("tid", tid + "");

        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, FamilyTask.class, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry entry) {
                // The cast runs in onRequestOk before posting, and the result is captured as a
                // final for the Runnable.
                final FamilyTask task = (FamilyTask) entry.getData();

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRequestFamilyTaskDetailSuccess(task);
                    }
                });

            }

            @Override
            public void onRequestFailure(final HttpError error) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only HttpError.NETWORK_ERROR counts as a network problem; the exception
                        // built otherwise carries the message but not the error code.
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onNetworkError(false);
                        } else {
                            BusinessException e = new BusinessException();
                            e.setMessage(error.getErrorMsg());
                            mCallback.onRequestFamilyTaskDetailFailure(e);
                        }

                    }
                });

            }
        });
    }

    /**
     * FamilyTask.class is given as the reply type, but success reports no data.
     */
    public void requestDeleteFamilyTask(final int tid) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.app.example/api/5b90841a0ca59");
        entry.addRequestParam("tid", tid + "");
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive,entry,FamilyTask.class,new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry entry) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onDeleteFamilyTaskSuccess();
                    }
                });

            }

            @Override
            public void onRequestFailure(final HttpError error) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onNetworkError(true);
                        } else {
                            BusinessException e = new BusinessException();
                            e.setMessage(error.getErrorMsg());
                            mCallback.onDeleteFamilyTaskFailure(e);
                        }

                    }
                });

            }
        });
    }

    /**
     * uid is an Integer, so a null value is concatenated into the text "null" for the uid
     * parameter.
     */
    public void requestDoFamilyTask(Integer uid, int tid) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.app.example/api/5b9084cbb0fe4");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("tid", tid + "");
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry entry) {

                Log.e("####", entry.getData().toString());
            }

            @Override
            public void onRequestFailure(final HttpError error) {
                // Every failure, network or not, goes to onDoFamilyTaskFailure; onNetworkError is
                // not used for this request.
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        BusinessException e = new BusinessException();
                        e.setMessage(error.getErrorMsg());
                        mCallback.onDoFamilyTaskFailure(e);
                    }
                });
            }
        });
    }

    /**
     * Results of the three requests; only the detail and delete requests use onNetworkError, and
     * its flag tells them apart.
     */
    public interface FamilyTaskDetailCallback {
        void onRequestFamilyTaskDetailSuccess(FamilyTask task);

        void onRequestFamilyTaskDetailFailure(BusinessException e);

        /**
         * isRefresh is false when the detail request failed on the network and true when the
         * delete request did.
         */
        void onNetworkError(boolean isRefresh);

        void onDeleteFamilyTaskSuccess();

        void onDeleteFamilyTaskFailure(BusinessException e);

        void onDoFamilyTaskFailure(BusinessException e);
    }
}
