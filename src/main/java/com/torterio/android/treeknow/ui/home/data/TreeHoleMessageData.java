/*
 * Fetches pages of tree hole messages for a user over HTTP and hands each outcome to a
 * TreeHoleMessageCallback through runOnUIThread. Paging uses a cursor: mLastId keeps the id of the
 * last message received and is sent as page_id on the next appended request, while a fresh request
 * clears it. The request goes through HttpManager with TreeHoleMessage as the expected type, and
 * the response data is cast to a list of them.
 */
package com.torterio.android.treeknow.ui.home.data;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.http.HttpConnectCallback;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.http.HttpRequestEntry;
import com.torterio.android.treeknow.http.HttpResponseEntry;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.home.model.TreeHoleMessage;

import java.util.List;

public class TreeHoleMessageData extends BaseData {

    private ActivityFragmentActive mActive;
    private TreeHoleMessageCallback mCallback;
    /**
     * A page shorter than this is reported as the last one.
     */
    private final int PAGE_SIZE = 20;
    /**
     * -1 means no cursor yet, so no page_id is sent.
     */
    private int mLastId = -1;

    public TreeHoleMessageData(TreeHoleMessageCallback callback, ActivityFragmentActive mActive){
        this.mCallback = callback;
        this.mActive = mActive;
    }

    /**
     * isAppend false restarts from the first page; true continues after mLastId, or fetches the
     * first page if there is no cursor yet. Example: the first call returns 20 messages ending at
     * id 57, so the next appended call sends page_id=57; if that call returns 8, isLastPage is
     * true.
     */
    public void requestTreeHoleMessages(int uid, final boolean isAppend){
        if (!isAppend) mLastId = -1;
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.sample.example/api/5b92537477442");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("page_size", "" + PAGE_SIZE);
        if (mLastId != -1) entry.addRequestParam("page_id", "" + mLastId);

        HttpManager.getInstance(mActive.getContext())
                .sendHttpRequest(mActive, entry, TreeHoleMessage.class, new HttpConnectCallback() {
                    @Override
                    public void onRequestOk(final HttpResponseEntry res) {
                        runOnUIThread(new Runnable() {
                            @SuppressWarnings ("unchecked")
                            @Override
                            public void run() {
                                final List<TreeHoleMessage> messages = (List<TreeHoleMessage>) res.getData();
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty page leaves mLastId unchanged and is reported
                                        // apart from a short page.
                                        if (messages.size() == 0)
                                            mCallback.onRequestNoTreeHoleMessages(isAppend);
                                        else {
                                            // The cursor moves to the id of the last message in
                                            // the list, so the server's ordering decides where the
                                            // next page starts.
                                            mLastId = messages.get( messages.size() - 1 ).getId();
                                            mCallback.onRequestTreeHoleMessageSuccess(
                                                    messages, messages.size() < PAGE_SIZE, isAppend);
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
                                // -4: no network connection
                                if (error.getErrorCode() == HttpError.NETWORK_ERROR)
                                    mCallback.onNetworkError(isAppend, true);
                                else {
                                    // Any error other than the network one is wrapped in a
                                    // BusinessException carrying the HTTP error message.
                                    BusinessException exception = new BusinessException();
                                    exception.setMessage(error.getMessage());
                                    mCallback.onRequestTreeHoleMessageFailure(isAppend, exception);
                                }
                            }
                        });
                    }
                });
    }

    /**
     * isAppend is passed back in every method so the receiver can tell a refresh from a load-more.
     */
    public interface TreeHoleMessageCallback{
        void onRequestTreeHoleMessageSuccess(List<TreeHoleMessage> data, boolean isLastPage, boolean isAppend);
        void onRequestNoTreeHoleMessages(boolean isAppend);
        void onRequestTreeHoleMessageFailure(boolean isAppend, BusinessException exception);
        void onNetworkError(boolean isAppend, boolean isNetworkError);
    }

}
