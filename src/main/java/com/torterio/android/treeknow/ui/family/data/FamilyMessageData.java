/*
 * Loads the user's family messages page by page and answers join or merge requests on them,
 * reporting results to a FamilyMessageCallback. Paging state lives in mLastId: a fresh load clears
 * it, each non-empty page moves it to that page's last message id, and the next appending call
 * sends it as page_id. Every callback method is invoked inside runOnUIThread, and a network
 * failure of either request arrives at the shared onNetworkError.
 */
package com.torterio.android.treeknow.ui.family.data;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.http.HttpConnectCallback;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.http.HttpRequestEntry;
import com.torterio.android.treeknow.http.HttpResponseEntry;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.family.model.FamilyMessage;

import java.util.List;

public class FamilyMessageData extends BaseData {

    public interface FamilyMessageCallback {

        /**
         * isLast is true when the page held fewer than PAGE_SIZE messages.
         */
        void onRequestFamilyMessageSuccess(List<FamilyMessage> messages, boolean isLast, boolean isAppend);

        void onRequestFamilyMessageFailure(boolean isAppend, BusinessException e);

        /**
         * isLoadData is passed as true by both requests in this class.
         */
        void onNetworkError(boolean isAppend,boolean isLoadData);

        void onRequestNoFamilyMessages(boolean isAppend);

        /**
         * position is not sent to the server; it is the value the caller passed to
         * requestJoinFamily, returned unchanged.
         */
        void onRequestJoinFamilySuccess(int position);

        void onRequestJoinFamilyFailure(BusinessException e);
    }

    private ActivityFragmentActive mActive;

    private FamilyMessageCallback mCallback;

    /**
     * Requested page length; a reply shorter than this ends paging.
     */
    private final int PAGE_SIZE = 20;

    /**
     * Id of the last message of the most recent non-empty page, or -1 before the first page; -1
     * suppresses the page_id parameter.
     */
    private int mLastId = -1;

    public FamilyMessageData(FamilyMessageCallback callback, ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;

    }

    /**
     * isAppend false restarts from the first page, and true continues after mLastId; an append
     * call made before any page has loaded acts as a fresh load, because mLastId is still -1.
     */
    public void requestFamilyMessages(int uid, final boolean isAppend) {
        if (!isAppend) {
            mLastId = -1;
        }

        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.app.example/api/5b8f7b4004228");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("page_size", PAGE_SIZE + "");
        // Example: after a first page whose last message has id 57, an append call sends
        // page_id=57.
        if (mLastId != -1) {
            entry.addRequestParam("page_id", mLastId + "");
        }
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, FamilyMessage.class, new HttpConnectCallback() {
            @Override
            public void onRequestOk(final HttpResponseEntry res) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        final List<FamilyMessage> messages = (List<FamilyMessage>) res.getData();

                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty page leaves mLastId untouched, so a repeated append
                                // asks for the same position again.
                                if (messages.size() == 0) {
                                    mCallback.onRequestNoFamilyMessages(isAppend);
                                } else {
                                    mLastId = messages.get(messages.size() - 1).getId();
                                    // With PAGE_SIZE 20, a page of 20 gives isLast false and a
                                    // page of 7 gives true, so a full final page is recognised
                                    // only when the next request comes back empty.
                                    mCallback.onRequestFamilyMessageSuccess(messages, messages.size()<PAGE_SIZE, isAppend);
                                }

                            }
                        });
                    }
                });

            }

            @Override
            public void onRequestFailure(final HttpError error) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(error.getErrorCode() == HttpError.NETWORK_ERROR){
                            mCallback.onNetworkError(isAppend,true);
                        }else {
                            BusinessException e = new BusinessException();
                            e.setMessage(error.getMessage());
                            mCallback.onRequestFamilyMessageFailure(isAppend, e);
                        }
                    }
                });

            }
        });

    }

    /**
     * Sends the same request as requestJoinFamily with identical arguments and reports through the
     * same callback methods.
     */
    public void requestMergeFamily(int position, int uid, int mid, int status) {
        requestJoinFamily(position, uid, mid, status);
    }

    /**
     * Answers message mid for user uid with the given status, all sent as query parameters.
     */
    public void requestJoinFamily(final int position, int uid, int mid, int status) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.app.example/api/5b8f7b705e68f");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("mid", mid + "");
        entry.addRequestParam("status", status + "");
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, FamilyMessage.class, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry entry) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onRequestJoinFamilySuccess(position);
                            }
                        });
                    }
                });
            }

            @Override
            public void onRequestFailure(final HttpError error) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if(error.getErrorCode() == HttpError.NETWORK_ERROR){
                            // isAppend is always false here.
                            mCallback.onNetworkError(false,true);
                        }else {
                            BusinessException e = new BusinessException();
                            e.setMessage(error.getMessage());
                            mCallback.onRequestJoinFamilyFailure(e);
                        }


                    }
                });
            }
        });

    }
}
