/*
 * Creates a family task in two stages. First the cover image is uploaded through the storage SDK's
 * UploadManager. Then the task is posted to the server with a cover URL built from the key the
 * upload returns. requestCreateFamilyTask checks the network and starts the upload, and
 * postFamilyTask runs only after the upload succeeds. Upload failures and post failures both go to
 * onPostFamilyTaskFailure on the shared callback. Post results are sent through runOnUIThread.
 */
package com.torterio.android.treeknow.ui.family.data;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.http.HttpConnectCallback;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.http.HttpRequestEntry;
import com.torterio.android.treeknow.http.HttpResponseEntry;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.family.model.FamilyTask;
import com.torterio.android.treeknow.utils.AppUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateFamilyTaskData extends BaseData {
    /**
     * Built once in the constructor and reused for every upload made by this instance.
     */
    private UploadManager mUploadManager;
    private CreateFamilyTaskCallback mCallback;
    private ActivityFragmentActive mActive;

    public CreateFamilyTaskData(CreateFamilyTaskCallback callback, ActivityFragmentActive activeFragment) {
        super();
        mCallback = callback;
        mActive = activeFragment;
        // Files over the 1,048,576-byte threshold are sent in pieces of 524,288 bytes. For
        // example, a 3 MiB image goes up as 6 chunks, while anything at or under 1 MiB goes in one
        // request.
        Configuration configuration = new Configuration.Builder()
                .chunkSize(512 * 1024)        // 分片上传时，每块的大小
                .putThreshhold(1024 * 1024)   // 启用分片上传阀值
                .connectTimeout(10)           // 链接超时，单位秒
                .useHttps(true)               // 是否使用https上传域名
                .responseTimeout(60)          // 服务器响应超时，单位秒
                .zone(FixedZone.zone1)
                .build();
        mUploadManager = new UploadManager(configuration);
    }

    /**
     * imgUrl is passed to put as the source file to upload, and taskName, content and both times
     * are carried through to postFamilyTask.
     */
    public void requestCreateFamilyTask(final int familyId, final String taskName, String imgUrl, final String content, final long startTime, final long endTime) {
        // When there is no connection, the upload is never attempted and onNetworkError is called
        // straight away on the caller's thread.
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkError();
            return;
        }

        String tokenStr = "<QINIU_UPLOAD_TOKEN>";
        // No storage key is passed to put, so the key used later is read from the upload response.
        mUploadManager.put(imgUrl, null, tokenStr, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // When the page is no longer active, the result is dropped: no task is posted and
                // no callback runs.
                if (!mActive.isActive()) {
                    return;
                }
                if (info.isOK()) {
                    try {
                        // Joins the fixed CDN prefix with the key the storage service returned,
                        // giving the cover address that is sent as the task's cover parameter.
                        String coverUrl = "http://cdn.clan.example/" + response.getString("key");
                        postFamilyTask(familyId, taskName, coverUrl, content, startTime, endTime);
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        BusinessException businessException = new BusinessException();
                        businessException.setMessage(exception.getMessage());
                        mCallback.onPostFamilyTaskFailure(businessException);
                    }
                } else {
                    BusinessException businessException = new BusinessException();
                    // The SDK's own error text becomes the failure message.
                    businessException.setMessage(info.error);
                    mCallback.onPostFamilyTaskFailure(businessException);
                }
            }

        }, null);
    }

    private void postFamilyTask(int familyId, String taskName, String coverUrl, String hint, long startTime, long endTime) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        entry.setUrl("https://api.clan.example/api/5b9082f94fa8f");
        // The task is posted under the id of the logged-in user from UserManager, not under an id
        // passed in by the caller.
        entry.addRequestParam("uid", UserManager.getInstance(mActive.getContext()).getUser().getId().intValue() + "");
        entry.addRequestParam("fid", familyId + "");
        // Status and type are always sent as "0", and the caller's content is sent as the content
        // parameter.
        entry.addRequestParam("status", "0");
        entry.addRequestParam("name", taskName);
        // Times are sent as decimal strings of the long values exactly as the caller gave them;
        // they are not converted here.
        entry.addRequestParam("start_time", startTime + "");
        entry.addRequestParam("end_time", endTime + "");
        entry.addRequestParam("type", "0");
        entry.addRequestParam("cover", coverUrl);
        entry.addRequestParam("content", hint);

        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, FamilyTask.class, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry responseEntry) {
                // FamilyTask.class makes HttpManager parse the response into the FamilyTask handed
                // to the success callback.
                final FamilyTask familyTask = (FamilyTask) responseEntry.getData();
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onPostFamilyTaskSuccess(familyTask);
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
                            // Only the message is copied; the server error code is not kept.
                            BusinessException businessException = new BusinessException();
                            businessException.setMessage(error.getErrorMsg());
                            mCallback.onPostFamilyTaskFailure(businessException);
                        }
                    }
                });
            }
        });
    }


    /**
     * Listener for the create-task flow; failures from both the upload and the post arrive at
     * onPostFamilyTaskFailure.
     */
    public interface CreateFamilyTaskCallback {
        void onPostFamilyTaskSuccess(FamilyTask familyTask);

        void onPostFamilyTaskFailure(BusinessException exception);

        void onNetworkError();
    }
}
