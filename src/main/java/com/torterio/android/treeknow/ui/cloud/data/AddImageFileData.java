/*
 * Uploads a batch of images to Qiniu storage, then saves one ImageFile record in Bmob listing
 * their addresses and raises the parent ImageFolder's count by the batch size.
 * requestUploadImageFiles resets the shared counters and JSON array and starts one upload per
 * file. Each UploadCallback adds its address, and the completion that brings the success tally up
 * to the file count saves the record and clears the state. Any failure sets a volatile flag read
 * by every upload's cancellation signal, which stops the rest of the batch.
 */
package com.torterio.android.treeknow.ui.cloud.data;

import android.text.TextUtils;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddImageFileData extends BaseData {

    /**
     * This flag is volatile so that a value set in one completion is seen by the cancellation
     * signals of the other uploads.
     */
    private volatile boolean isCancelled = false;

    private UploadManager mUploadManager;   //  上传管理器
    private AddImageFileCallback mCallback; //  数据回调
    private JSONArray mCache;               //  json 缓存队列
    private ActivityFragmentActive mActive;
    private int mCount;
    /**
     * mCount is the batch size and mProgress the number of successes so far. Reaching mCount
     * triggers the save.
     */
    private int mProgress;

    public interface AddImageFileCallback{

        void onRequestSuccess(ImageFile imageFile);

        void onRequestFailure(BusinessException e);

        void onNetworkLosted();
    }

    public AddImageFileData(AddImageFileCallback callback, ActivityFragmentActive active){
        mCallback = callback;
        mActive   = active;
        Configuration configuration = new Configuration.Builder()
                .chunkSize(512 * 1024)         // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)     // 启用分片上传阀值
                .connectTimeout(10)            // 链接超时
                .useHttps(true)                // 是否使用https上传域名
                .responseTimeout(60)           // 服务器响应超时
                .zone(FixedZone.zone1)         // 设置七牛云机房
                .build();
        mUploadManager = new UploadManager(configuration);
    }

    public void requestUploadImageFiles(final String bid, final int fid, final int uid, String desc, List<File> files){

        // With no network, the callback runs at once on the caller's thread and nothing is
        // uploaded.
        if (!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted();
            return;
        }

        // With an empty list no upload starts and no callback ever fires.
        mCount = files.size();
        mProgress = 0;
        mCache = new JSONArray();
        isCancelled = false;
        for (File file : files) {
            mUploadManager.put(file, null,"YOUR_QINIU_UPLOAD_TOKEN",
                    new UploadCallback(file, bid, fid, uid, desc, files),
                    new UploadOptions(null, null, false,
                            null, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            return isCancelled;
                        }
                    }));
        }
    }

    /**
     * mCache is serialised here before the asynchronous save, so this must run before onFinished
     * clears it. A save failure is reported and the folder count is left unchanged.
     */
    private void postImageFile(final String bid, final int fid, final int uid, String desc, final int count) {
        final ImageFile file = new ImageFile();
        file.setFid(fid);
        if (!TextUtils.isEmpty(desc))
            file.setDesc(desc);
        file.setFid(fid);
        file.setUid(uid);

        if (mCache != null)
            file.setImgs(mCache.toString());

        file.setDatetime(System.currentTimeMillis());

        file.save(new SaveListener<String>() {
            @Override
            public void done(String objectId, BmobException e) {
                if (e != null){
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFailure(new BusinessException(e));
                        }
                    });
                }else {
                    file.setObjectId(objectId);
                    updateFolderCount(bid, file, count);
                }
            }
        });
    }

    /**
     * Adds count to the count field of the folder whose object id is bid, so 4 images raise it by
     * 4. Success is reported only after both the save and this update succeed.
     */
    private void updateFolderCount(final String bid, final ImageFile image, final int count) {
        ImageFolder folder = new ImageFolder();
        folder.setObjectId(bid);
        folder.increment("count", count);
        folder.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e != null){
                            mCallback.onRequestFailure(new BusinessException(e));
                        } else {
                            mCallback.onRequestSuccess(image);
                        }
                    }
                });
            }
        });
    }

    /**
     * This method clears isCancelled, so failure paths set the flag to true after calling it.
     */
    private void onFinished() {
        mCount = 0;
        mProgress = 0;
        mCache = null;
        isCancelled = false;
    }

    private class UploadCallback implements UpCompletionHandler {

        File file;
        String bid;
        int fid;
        int uid;
        String desc;
        /**
         * The list is kept only for its size, which becomes the amount added to the folder count.
         */
        List<File> files;

        public UploadCallback(File file, String bid, int fid, int uid, String desc, List<File> files) {
            this.file = file;
            this.bid = bid;
            this.fid = fid;
            this.uid = uid;
            this.desc = desc;
            this.files = files;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // Cleanup comes first, so a file under the external cache directory is deleted on
            // every completion, including results dropped below.
            if (file.getAbsolutePath().startsWith(mActive.getContext().getExternalCacheDir().getAbsolutePath())) {
                file.delete();
            }

            // If the screen is gone, the batch is cancelled without any callback.
            if (!mActive.isActive()){
                isCancelled = true;
                return;
            }

            // A failure earlier in this batch has already been reported and its state cleared.
            if (isCancelled) {
                return;
            }

            if (info.isOK()) {
                try {
                    mProgress++;
                    // Each entry is a plain string made from a fixed base address plus the
                    // returned key. A response without a key throws JSONException and fails the
                    // batch.
                    mCache.put("http://cloud.app.example/" + response.getString("key"));
                    if (mProgress >= mCount) {
                        // For example, with 3 files the third success posts the record with a
                        // count of 3.
                        postImageFile(bid, fid, uid, desc, files.size());
                        onFinished();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(e.getMessage());
                            mCallback.onRequestFailure(exception);
                        }
                    });
                    onFinished();
                    // The flag is set after onFinished so that the remaining uploads are
                    // cancelled.
                    isCancelled = true;
                }
            } else {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        BusinessException e = new BusinessException();
                        e.setMessage(info.error);
                        mCallback.onRequestFailure(e);
                    }
                });
                onFinished();
                // As above, the flag is set only after onFinished. The upload's error text becomes
                // the failure message.
                isCancelled = true;
            }
        }
    }
}
