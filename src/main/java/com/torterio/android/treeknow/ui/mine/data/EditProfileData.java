/*
 * Edits the signed-in user's profile: the sex field through a Bmob update, and the head image
 * through a Qiniu upload followed by a Bmob update. The constructor builds one UploadManager that
 * every requestUploadFile call reuses. After an upload succeeds, the key returned by Qiniu becomes
 * the new head image URL. That URL is written to Bmob and, once Bmob accepts it, to UserManager's
 * cached user, and the result then reaches EditProfileCallback. Sex changes follow the other edit
 * screens: update remotely, mirror locally on success, and skip the callback when the screen is
 * inactive.
 */
package com.torterio.android.treeknow.ui.mine.data;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.register.model.User;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileData extends BaseData {

    private EditProfileCallback mCallback;
    private ActivityFragmentActive mActive;
    private UploadManager mUploadManager;

    public EditProfileData(ActivityFragmentActive active, EditProfileCallback callback) {
        this.mActive = active;
        this.mCallback = callback;

        // Files up to the 1 MB threshold go in one request. Above it, 512 KB chunks are used, so a
        // 1.5 MB file is sent as three chunks.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024) // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024) // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .useHttps(true) // 是否使用https上传域名
                .responseTimeout(60) // 服务器响应超时
                .zone(FixedZone.zone1)
                .build();
        // Created once and shared by every upload this object starts.
        mUploadManager = new UploadManager(config);
    }

    /**
     * sex is sent as given with no range check here; the local copy changes only when Bmob reports
     * no error.
     */
    public void requestChangeUserSex(String userId, final int sex) {
        User user = new User();
        user.setSex(sex);
        user.update(userId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (e == null) {
                    UserManager.getInstance(mActive.getContext()).updateSex(sex);
                }

                // When the screen is inactive, the callback is skipped.
                if (!mActive.isActive()) return;

                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onSexChangedResultReturned(e == null ? null : new BusinessException(e));
                    }
                });
            }
        });
    }

    public void requestUploadFile(final File file) {
        String token = "YOUR_QINIU_UPLOAD_TOKEN";
        // With a null key the server assigns the stored key, which is read back from the response
        // below; the trailing null passes no upload options.
        mUploadManager.put(file, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Runs before the success check, so a file under the app's external cache
                // directory is deleted whether or not the upload worked; files elsewhere are left
                // in place.
                if (file.getAbsolutePath().startsWith(mActive.getContext().getExternalCacheDir().getAbsolutePath())) {
                    file.delete();
                }

                // A failed upload skips the Bmob step and reports info.error straight to the
                // callback.
                if (info.isOK()) {
                    // The cached user supplies only the objectId of the record to update.
                    User remoteUser = UserManager.getInstance(mActive.getContext()).getUser();

                    try {
                        final User user = new User();
                        // The URL is built from the key in Qiniu's JSON reply; a missing key
                        // throws JSONException and is reported as an upload failure.
                        user.setHeadimg("http://cdn.example/" + response.getString("key"));

                        // change bmob result
                        user.update(remoteUser.getObjectId(), new UpdateListener() {
                            @Override
                            public void done(final BmobException e) {
                                // The cache is updated only after Bmob accepts the new URL, so the
                                // local and remote head images agree.
                                if (e == null) {
                                    // change locale image result
                                    UserManager.getInstance(mActive.getContext()).updateHeadimg(user.getHeadimg());
                                }
                                runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (e != null) {
                                            mCallback.onUploadHeadFailure(new BusinessException(e));
                                        } else {
                                            mCallback.onUploadHeadSuccess(user.getHeadimg());
                                        }
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                        // The JSON error's message becomes the failure message; this path and the
                        // one below call the callback directly rather than through runOnUIThread.
                        e.printStackTrace();
                        BusinessException exception = new BusinessException();
                        exception.setMessage(e.getMessage());
                        mCallback.onUploadHeadFailure(exception);
                    }
                } else {
                    BusinessException exception = new BusinessException();
                    exception.setMessage(info.error);
                    mCallback.onUploadHeadFailure(exception);
                }
            }
        }, null);
    }

    public interface EditProfileCallback {
        void onSexChangedResultReturned(BusinessException exception);

        void onUploadHeadSuccess(String url);

        void onUploadHeadFailure(BusinessException exception);
    }
}
