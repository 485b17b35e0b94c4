/*
 * Sends family requests to the server and reports each outcome to one FamilyMemberCallback: create
 * a family, load its members, apply as chief, leave, invite by phone, and merge with another
 * family. Each request method builds an HttpRequestEntry and sends it through the HttpManager
 * obtained from mActive's context, then returns at once. Results arrive later in an
 * HttpConnectCallback, and every callback method is invoked inside runOnUIThread from BaseData.
 * Failures split on HttpError.NETWORK_ERROR: that code goes to a network-error method, and any
 * other code is wrapped in a new BusinessException carrying the server's error message.
 */
package com.torterio.android.treeknow.ui.family.data;

import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.http.HttpConnectCallback;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.http.HttpRequestEntry;
import com.torterio.android.treeknow.http.HttpResponseEntry;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.family.model.Family;
import com.torterio.android.treeknow.ui.family.model.FamilyMember;
import com.torterio.android.treeknow.ui.family.model.FamilyMemberGroup;

import java.util.List;

/**
 * Keeps no per-request state: its only fields are set in the constructor, and each call builds its
 * own HttpRequestEntry, so several requests may be outstanding at once.
 */
public class FamilyMemberData extends BaseData {

    /**
     * Receives every result of FamilyMemberData; each request has its own success and failure
     * methods, and the failure methods get a BusinessException built from the HttpError.
     */
    public interface FamilyMemberCallback {

        /**
         * Receives the created Family together with the surname and display name the caller passed
         * in, not values read from the response.
         */
        void onCreateFamilySuccess(Family family, String surname, String name);

        void onCreateFamilyFailure(BusinessException e);

        void onCreateFamilyNetworkError();

        /**
         * members is never empty here, because an empty list goes to
         * onRequestFamilyMembersNoResult instead; owner is the response's extra object.
         */
        void onRequestFamilyMembersSuccess(List<FamilyMemberGroup> members, FamilyMember owner);

        void onRequestFamilyMembersFailure(BusinessException e);

        void onRequestFamilyMembersNetworkError();

        void onRequestFamilyMembersNoResult();

        /**
         * status and category are echoed from the request arguments; the response body is not
         * read.
         */
        void onRequestApplyFamilyChiefSuccess(int status, int category);

        void onRequestApplyFamilyChiefFailure(BusinessException e);

        void onRequestApplyFamilyChiefNetworkError();

        void onExitFamilySuccess();

        void onExitFamilyFailure(BusinessException e);

        void onExitFamilyNetworkError();

        void onFamilyInviteSentSuccess();

        /**
         * toUid and toFid are -1 unless the error code is 2111, in which case they are read from
         * the error's extra JSON.
         */
        void onFamilyInviteSentFailure(BusinessException e, int toUid, int toFid);

        void onMergeFamilySuccess();

        void onMergeFamilyFailure(BusinessException e);

        void onMergeFamilyNetworkError();

    }

    /**
     * Supplies the Context for HttpManager.getInstance and is passed to every sendHttpRequest
     * call.
     */
    private ActivityFragmentActive mActive;

    /**
     * Set once in the constructor and never null-checked; every response path calls it.
     */
    private FamilyMemberCallback mCallback;

    public FamilyMemberData(FamilyMemberCallback callback, ActivityFragmentActive active) {
        this.mCallback = callback;
        this.mActive = active;
    }

    /**
     * name is sent as family_name and showName as name; int arguments become strings by
     * concatenation, e.g. category 2 is sent as "2".
     */
    public void requestCreateFamily(int uid, String name,String surname, String showName, int category) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        entry.setUrl("http://server.app.example/api/5b8f7a699af32");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("family_name", name);
        entry.addRequestParam("surname", surname);
        entry.addRequestParam("name", showName);
        entry.addRequestParam("category", category + "");
        // Family.class is given as the reply type; the success path casts res.getData() to Family
        // to match.
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, Family.class, new HttpConnectCallback() {
            @Override
            public void onRequestOk(final HttpResponseEntry res) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        Family data = (Family) res.getData();
                        // surname and showName are captured from the method's parameters, so the
                        // callback gets exactly what was submitted.
                        mCallback.onCreateFamilySuccess(data, surname, showName);

                    }
                });

            }

            @Override
            public void onRequestFailure(final HttpError error) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {

                        // Only NETWORK_ERROR counts as a connectivity problem; every other code,
                        // including server-side rejections, becomes a BusinessException.
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onCreateFamilyNetworkError();

                        } else {
                            BusinessException e = new BusinessException();
                            // Here and in the invite path the error code is copied along with the
                            // message; the other requests pass only the message.
                            e.setErrorCode(error.getErrorCode());
                            e.setMessage(error.getErrorMsg());
                            mCallback.onCreateFamilyFailure(e);
                        }

                    }
                });
            }
        });

    }

    /**
     * Loads the members of family fid for user uid via GET; the reply list is made of
     * FamilyMemberGroup entries and the extra holds a single FamilyMember.
     */
    public void requestFamilyMembers(int uid, int fid) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.app.example/api/5b8f7bc7b0322");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("fid", fid + "");
        // Two model classes are given: FamilyMemberGroup for the list in getData and FamilyMember
        // for getExtra, matching the casts below.
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry,
                FamilyMemberGroup.class, FamilyMember.class, new HttpConnectCallback() {
                    @Override
                    public void onRequestOk(final HttpResponseEntry entry) {

                        // Both casts run in onRequestOk itself, before runOnUIThread, and the
                        // results are captured as finals for the Runnable.
                        final List<FamilyMemberGroup> groups = (List<FamilyMemberGroup>) entry.getData();

                        final FamilyMember self = (FamilyMember) entry.getExtra();
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty group list is reported as no result rather than
                                // success, so onRequestFamilyMembersSuccess never receives an
                                // empty list.
                                if (groups.size() == 0) {
                                    mCallback.onRequestFamilyMembersNoResult();
                                } else {
                                    mCallback.onRequestFamilyMembersSuccess(groups, self);
                                }
                            }
                        });

                    }

                    @Override
                    public void onRequestFailure(final HttpError error) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                                    mCallback.onRequestFamilyMembersNetworkError();
                                } else {
                                    // The error code is not copied here; the exception carries
                                    // only the message.
                                    BusinessException exception = new BusinessException();
                                    exception.setMessage(error.getErrorMsg());
                                    mCallback.onRequestFamilyMembersFailure(exception);
                                }
                            }
                        });

                    }
                });
    }

    /**
     * status and category are final because the success Runnable reads them; they are sent as
     * query parameters and handed back unchanged.
     */
    public void requestApplyFamilyChief(int uid, final int status, final int category, int fid) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.app.example/api/5b8f7bf7ab7ea");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("status", status + "");
        entry.addRequestParam("category", category + "");
        entry.addRequestParam("fid", fid + "");
        // No model class is passed, and the success path ignores the response entry.
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry entry) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRequestApplyFamilyChiefSuccess(status, category);
                    }
                });

            }

            @Override
            public void onRequestFailure(final HttpError error) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onRequestApplyFamilyChiefNetworkError();
                        } else {
                            BusinessException e = new BusinessException();
                            e.setMessage(error.getErrorMsg());
                            mCallback.onRequestApplyFamilyChiefFailure(e);
                        }
                    }
                });

            }
        });

    }

    /**
     * Leaves family fid as user uid via GET; success carries no data.
     */
    public void requestExitFamily(int uid, int fid) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.GET);
        entry.setUrl("http://server.app.example/api/5b90a5823380d");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("fid", fid + "");
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry entry) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onExitFamilySuccess();
                    }
                });

            }

            @Override
            public void onRequestFailure(final HttpError error) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onExitFamilyNetworkError();
                        } else {
                            BusinessException e = new BusinessException();
                            e.setMessage(error.getErrorMsg());
                            mCallback.onExitFamilyFailure(e);
                        }
                    }
                });

            }
        });
    }

    /**
     * Sends, via POST, an invitation to phone to join family fid on behalf of uid; phone is passed
     * as given, with no format check here.
     */
    public void requestInviteFamilyMember(int uid, int fid, String phone) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        entry.setUrl("http://server.app.example/api/5b8f7afe5b1bd");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("fid", fid + "");
        entry.addRequestParam("phone", phone);
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry entry) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onFamilyInviteSentSuccess();
                    }
                });
            }

            @Override
            public void onRequestFailure(final HttpError error) {

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onExitFamilyNetworkError();
                        } else {
                            BusinessException e = new BusinessException();
                            e.setErrorCode(error.getErrorCode());
                            e.setMessage(error.getErrorMsg());

                            // -1 marks no target; both values stay -1 for every error code other
                            // than 2111.
                            int toUid = -1;
                            int toFid = -1;
                            if (error.getErrorCode() == 2111) {
                                // The extra string is parsed with fastjson and to_uid and to_fid
                                // are read as integers; these are the same parameter names
                                // requestFamilyMerge sends.
                                JSONObject object = JSONObject.parseObject(error.getExtra());
                                toUid = object.getInteger("to_uid");
                                toFid = object.getInteger("to_fid");
                            }
                            mCallback.onFamilyInviteSentFailure(e, toUid, toFid);
                        }
                    }
                });

            }
        });
    }

    /**
     * Merges uid's family fid with family toFid of user toUid via POST; FamilyMember.class is
     * given as the reply type, but the success path reads nothing from it.
     */
    public void requestFamilyMerge(int uid, int fid, int toUid, int toFid) {

        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        entry.setUrl("http://server.app.example/api/5b91f0aa07cee");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("fid", fid + "");
        entry.addRequestParam("to_uid", toUid + "");
        entry.addRequestParam("to_fid", toFid + "");
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry,
                FamilyMember.class, new HttpConnectCallback() {
                    @Override
                    public void onRequestOk(HttpResponseEntry entry) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onMergeFamilySuccess();
                            }
                        });

                    }

                    @Override
                    public void onRequestFailure(final HttpError error) {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                                    mCallback.onMergeFamilyNetworkError();
                                } else {
                                    // Only the message is copied into the exception.
                                    BusinessException exception = new BusinessException();
                                    exception.setMessage(error.getErrorMsg());
                                    mCallback.onMergeFamilyFailure(exception);
                                }
                            }
                        });

                    }
                });
    }
}
