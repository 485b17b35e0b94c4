/*
 * Publishes a short "dynamic" post with optional images: each image File is uploaded to Qiniu at
 * the same time as the others, and each returned URL is appended to mCache followed by ";". When
 * mProgress reaches mCount, the post is saved to Bmob with the joined URLs and then queried again
 * for its numeric id. A volatile isCancelled flag, shared by every UploadCallback and the upload
 * cancellation signal, stops outstanding uploads after the first failure or once the screen is
 * inactive. onFinished resets the counters and nulls mCache, which postDynamic reads as "no
 * images".
 */
package com.torterio.android.treeknow.ui.forum.data;

import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.forum.model.Dynamic;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.AppUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateDynamicData extends BaseData {

    private static final String QINIU_TOKEN = "YOUR_QINIU_UPLOAD_TOKEN";

    private CreateDynamicCallback mCallback;
    private ActivityFragmentActive mActive;

    private UploadManager mUploadManager;

    private int mCount;
    private int mProgress;
    /**
     * The URLs collected so far, each followed by ";"; it is null when no image upload is pending.
     */
    private StringBuffer mCache;
    /**
     * Volatile because UploadCallback instances write it while the SDK polls it through the
     * cancellation signal.
     */
    private volatile boolean isCancelled = false;

    public CreateDynamicData(CreateDynamicCallback callback, ActivityFragmentActive activity) {
        this.mCallback = callback;
        this.mActive = activity;
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .zone(FixedZone.zone1)
                .build();
        mUploadManager = new UploadManager(config);
    }

    /**
     * A null list posts text only. An empty list sets mCount to 0 and starts no uploads, so
     * postDynamic is never reached.
     */
    public void requestPostDynamic(String content, List<File> images) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }
        if (images == null) {
            postDynamic(content);
            return;
        }
        // Counters, buffer and flag are set before any upload starts, because the completion
        // handlers read all of them.
        mCount = images.size();
        mProgress = 0;
        mCache = new StringBuffer();
        isCancelled = false;
        for (File image : images) {
            // Each upload gets its own UploadCallback holding that file and the post text, and all
            // of them share one cancellation signal.
            mUploadManager.put(image, null, QINIU_TOKEN, new UploadCallback(image, content), new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return isCancelled;
                }
            }));
        }
    }

    /**
     * Completion handler for one image; it adds its URL to the shared buffer and the counter.
     */
    private class UploadCallback implements UpCompletionHandler {

        File file;
        String content;

        public UploadCallback(File file, String content) {
            this.file = file;
            this.content = content;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject res) {
            // Images under the app's external cache directory are deleted after their upload ends,
            // whatever the outcome.
            if (file.getAbsolutePath().startsWith(mActive.getContext().getExternalCacheDir().getAbsolutePath())) {
                File coverFile = file;
                coverFile.delete();
            }
            if (!mActive.isActive()) {
                isCancelled = true;
                return;
            }
            // Once any upload has failed, later completions return without reporting again or
            // posting.
            if (isCancelled) {
                return;
            }
            if (info.isOK()) {
                ++mProgress;
                try {
                    // Example: uploads returning keys a then b produce "base a;base b;". The order
                    // follows completion order, not the order of the list.
                    mCache.append("http://files.example/" + res.getString("key")).append(";");
                    if (mProgress >= mCount) {
                        postDynamic(content);
                        // Clearing is safe here because postDynamic copies mCache into the post
                        // before the save call returns.
                        onFinished();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    isCancelled = true;
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception =
                                    new BusinessException();
                            exception.setMessage(e.getMessage());
                            mCallback.onRequestFailure(exception);
                        }
                    });
                    onFinished();
                }
            } else {
                final BusinessException exception =
                        new BusinessException();
                exception.setMessage(info.error);
                // Setting the flag makes the cancellation signal abort the uploads still running.
                isCancelled = true;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onRequestFailure(exception);
                    }
                });
                onFinished();
            }
        }
    }

    /**
     * The text is set only when it is non-empty, and images only when the buffer is non-null; all
     * three counters start at zero.
     */
    private void postDynamic(String content) {
        if (!mActive.isActive()) {
            return;
        }
        User user = UserManager.getInstance(mActive.getContext()).getUser();
        final Dynamic dynamic = new Dynamic();
        dynamic.setName(user.getNickname());
        dynamic.setUid(user.getId());
        dynamic.setHead(user.getHeadimg());
        dynamic.setDatetime(System.currentTimeMillis());
        if (!TextUtils.isEmpty(content))
            dynamic.setContent(content);
        if (mCache != null) {
            // drop the trailing ";" separator
            String cache = mCache.toString().trim();
            // Example: "u1;u2;" becomes "u1;u2".
            dynamic.setImgs(cache.substring(0, cache.length() - 1));
        }
        dynamic.setShare_amount(0);
        dynamic.setReply_amount(0);
        dynamic.setPraise_amount(0);

        dynamic.save(new SaveListener<String>() {
            @Override
            public void done(final String objectId, final BmobException e) {
                // On success the handler continues to queryId straight from the save callback;
                // only the failure report is posted to the UI thread.
                if (!mActive.isActive()) {
                    return;
                }
                if (e == null) {
                    dynamic.setObjectId(objectId);
                    queryId(dynamic);
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * The numeric id is not returned by the save, so the single row with this objectId is queried
     * for just that column before success is reported.
     */
    private void queryId(final Dynamic dynamic) {
        BmobQuery<Dynamic> bmobQuery = new BmobQuery<Dynamic>();
        bmobQuery.addQueryKeys("id");
        bmobQuery.addWhereEqualTo("objectId", dynamic.getObjectId());
        bmobQuery.setLimit(1);
        bmobQuery.findObjects(new FindListener<Dynamic>() {
            @Override
            public void done(final List<Dynamic> list, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            dynamic.setId(list.get(0).getId());
                            mCallback.onRequestSuccess(dynamic);
                        } else {
                            mCallback.onRequestFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Nulling the buffer ensures that a later text-only post sends no image list.
     */
    private void onFinished() {
        mCount = 0;
        mProgress = 0;
        mCache = null;
    }

    public interface CreateDynamicCallback {
        void onRequestSuccess(Dynamic dynamic);
        void onRequestFailure(BusinessException e);
        void onNetworkLosted();
    }
}
