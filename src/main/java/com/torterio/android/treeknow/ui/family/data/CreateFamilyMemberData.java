/*
 * Sends two POST requests: one creates a family member and one merges a member into another
 * family's member. Each request is sent through HttpManager with the shared mActive. Every outcome
 * is passed to the single mCallback inside runOnUIThread. Network errors go to onNetworkError, and
 * any other error is wrapped in a BusinessException. When creation fails with code 2111, the
 * server's extra JSON supplies a target member id and family id. The caller can pass these as
 * toLinkId and toLinkFamilyId to requestFamilyMerge.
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
import com.torterio.android.treeknow.ui.family.model.FamilyMember;

public class CreateFamilyMemberData extends BaseData {
    /**
     * Receives every result of both requests, always through runOnUIThread.
     */
    private CreateFamilyMemberCallback mCallback;
    /**
     * Supplies the Context for HttpManager and is passed along with each request.
     */
    private ActivityFragmentActive mActive;

    public CreateFamilyMemberData(ActivityFragmentActive activityFragmentActive, CreateFamilyMemberCallback callback) {
        mActive = activityFragmentActive;
        mCallback = callback;
    }

    /**
     * 请求创建家族成员
     *
     * @param familyId       家族id
     * @param uid            关联id
     * @param surname        姓
     * @param name           名称
     * @param phone          手机号
     * @param generationCode 代数编码
     * @param spouse         配偶标记
     */
    public void requestCreateFamilyMember(int familyId, int uid, String surname, String name, String phone, int generationCode, int spouse) {

        // Numbers are sent as decimal strings, so a familyId of 12 becomes "12", and the spouse
        // flag is sent as an integer string too.
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        entry.setUrl("https://api.clan.example/api/5b8f7afe5b1bd");
        entry.addRequestParam("fid", familyId + "");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("surname", surname);
        entry.addRequestParam("name", name);
        entry.addRequestParam("phone", phone);
        entry.addRequestParam("generational_code", generationCode + "");
        entry.addRequestParam("spouse", spouse + "");

        // FamilyMember.class tells HttpManager how to parse the response, which is why getData is
        // cast to FamilyMember below.
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, FamilyMember.class, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry responseEntry) {
                final FamilyMember familyMember = (FamilyMember) responseEntry.getData();
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onCreateFamilySuccess(familyMember);
                    }
                });
            }

            @Override
            public void onRequestFailure(final HttpError error) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // -4: 网络错误
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onNetworkError();
                        } else {
                            // Both the server's error code and its message are copied, so the
                            // caller can tell code 2111 apart from other failures.
                            BusinessException businessException = new BusinessException();
                            businessException.setErrorCode(error.getErrorCode());
                            businessException.setMessage(error.getErrorMsg());
                            // Both values stay -1 for every failure code except 2111, which marks
                            // that there is no merge target.
                            int toLinkId = -1;
                            int toLinkFamilyId = -1;
                            // 2111: 成员已关联其他家族，附带可合并的目标
                            if (error.getErrorCode() == 2111) {
                                // The extra field is parsed as JSON, and the two integer fields
                                // are unboxed into the ints passed to onCreateFamilyFailure.
                                JSONObject object = JSONObject.parseObject(error.getExtra());
                                toLinkId = object.getInteger("to_uid");
                                toLinkFamilyId = object.getInteger("to_fid");
                            }
                            mCallback.onCreateFamilyFailure(businessException, toLinkId, toLinkFamilyId);
                        }
                    }
                });
            }
        });
    }

    /**
     * 请求合并家族成员
     *
     * @param memberId       原本的成员ID
     * @param memberFamilyId 原本的成员家族ID
     * @param toLinkId       想要合并的成员ID
     * @param toLinkFamilyId 想要合并的成员家族ID
     */
    public void requestFamilyMerge(int memberId, int memberFamilyId, int toLinkId, int toLinkFamilyId) {

        // The argument order matches the create failure: the member just tried comes first, then
        // the to_uid and to_fid values taken from the 2111 response.
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        entry.setUrl("https://api.clan.example/api/5b91f0aa07cee");
        entry.addRequestParam("uid", memberId + "");
        entry.addRequestParam("fid", memberFamilyId + "");
        entry.addRequestParam("to_uid", toLinkId + "");
        entry.addRequestParam("to_fid", toLinkFamilyId + "");

        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, FamilyMember.class, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry responseEntry) {
                // The parsed response is not read, so a successful merge reports no data.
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
                            mCallback.onNetworkError();
                        } else {
                            // Only the message is copied here; the error code is not set on the
                            // exception.
                            BusinessException businessException = new BusinessException();
                            businessException.setMessage(error.getErrorMsg());
                            mCallback.onMergeFamilyFailure(businessException);
                        }
                    }
                });
            }
        });

    }

    /**
     * Single listener for both create and merge results; onNetworkError is shared by both
     * requests.
     */
    public interface CreateFamilyMemberCallback {
        void onCreateFamilySuccess(FamilyMember member);

        void onCreateFamilyFailure(BusinessException e, int toLinkId, int toLinkFamilyId);

        void onMergeFamilySuccess();

        void onMergeFamilyFailure(BusinessException e);

        void onNetworkError();
    }
}
