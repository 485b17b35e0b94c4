/*
 * Fetches the families of a user with one GET request and passes the outcome to FamilyHomeCallback
 * on the UI thread. A successful response is split by size: an empty list goes to
 * onRequestNotResult and a non-empty list to onRequestSuccess. A network failure goes to
 * onNetworkError, and any other failure goes to onRequestFailure with the server message.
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
import com.torterio.android.treeknow.ui.family.model.Family;

import java.util.List;

/**
 * 家族主页面数据获取
 */
public class FamilyHomeData extends BaseData {
    private FamilyHomeCallback mCallback;
    private ActivityFragmentActive mActive;

    public FamilyHomeData(FamilyHomeCallback callback, ActivityFragmentActive activeFragment) {
        mCallback = callback;
        mActive = activeFragment;
    }

    public void requestFamilyInfo(int uid) {

        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("https://api.clan.example/api/5b908a13cb32c");
        // The user id is sent as a decimal string, so uid 7 is sent as "7".
        entry.addRequestParam("uid", "" + uid);

        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, Family.class, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry responseEntry) {
                // Although Family.class is passed as the parse type, the data is cast to a list of
                // Family here.
                final List<Family> familyList = (List<Family>) responseEntry.getData();
                // An empty list goes to onRequestNotResult, so onRequestSuccess only ever receives
                // at least one family.
                if (familyList.size() == 0) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestNotResult();
                        }
                    });
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestSuccess(familyList);
                        }
                    });
                }
            }

            @Override
            public void onRequestFailure(final HttpError errorInfo) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // -4: 网络错误
                        if (errorInfo.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onNetworkError();
                        } else {
                            // Only the server message is copied into the exception, not the error
                            // code.
                            BusinessException businessException = new BusinessException();
                            businessException.setMessage(errorInfo.getErrorMsg());
                            mCallback.onRequestFailure(businessException);
                        }
                    }
                });
            }
        });
    }

    /**
     * Exactly one of these four methods is called for each requestFamilyInfo response, always on
     * the UI thread.
     */
    public interface FamilyHomeCallback {
        void onRequestNotResult();

        void onRequestSuccess(List<Family> familyList);

        void onNetworkError();

        void onRequestFailure(BusinessException e);
    }
}
