/*
 * Uploads a batch of audio files to Qiniu storage, then saves them as one AudioFile record in Bmob
 * and raises the parent AudioFolder's count by the batch size. requestUploadAudioFiles resets the
 * shared batch state and starts one upload per file. Each UploadCallback appends a
 * duration-and-address entry to the shared JSON array, and the completion that brings the success
 * tally up to the file count saves the record. A failure or an inactive screen sets the volatile
 * cancel flag, which every upload's cancellation signal reads, so the rest of the batch is
 * abandoned.
 */
package com.torterio.android.treeknow.ui.cloud.data;

import android.text.TextUtils;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.utils.AppUtils;
import com.torterio.android.treeknow.utils.MediaUtils;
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

public class AddAudioFileData extends BaseData {

    /**
     * This flag is volatile so that a value set in one completion is seen by the cancellation
     * signals of the other uploads.
     */
    private volatile boolean isCancelled = false;

    private UploadManager mUploadManager;   //  上传管理器
    private AddAudioFileCallback  mCallback;       //  数据回调
    private JSONArray       mCache;             // json 缓存队列
    private ActivityFragmentActive mActive;
    /**
     * mCount is the batch size and mProgress the number of successful uploads so far. When they
     * meet, the record is saved.
     */
    private int mCount;
    private int mProgress;

    public interface AddAudioFileCallback{

        /**
         * 请求上传成功，更新 UI。
         */
        void onRequestSuccess(AudioFile audioFile);

        /**
         * 请求上传失败，弹出异常。
         * @param e 上传失败异常
         */
        void onRequestFailure(BusinessException e);

        /**
         * 网络连接断开。
         */
        void onNetworkLosted();
    }

    public AddAudioFileData(AddAudioFileCallback callback, ActivityFragmentActive active){
        mCallback = callback;
        mActive   = active;
        Configuration configuration = new Configuration.Builder()
                .chunkSize(512 * 1024)         // 分片上传时，每片的大小
                .putThreshhold(1024 * 1024)     // 启用分片上传阀值
                .connectTimeout(300)           // 链接超时
                .useHttps(true)                // 是否使用https上传域名
                .responseTimeout(300)          // 服务器响应超时
                .zone(FixedZone.zone1)         // 设置七牛云机房
                .build();
        mUploadManager = new UploadManager(configuration);
    }

    public void requestUploadAudioFiles(final String bid, final int fid, final int uid, String desc, List<File> files){

        // With no network, the callback runs at once on the caller's thread and no batch state is
        // touched.
        if (!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted();
            return;
        }

        // Resets the state shared by all callbacks. With an empty list no upload starts and no
        // callback ever fires.
        mCount = files.size();
        mProgress = 0;
        mCache = new JSONArray();
        isCancelled = false;
        for (int i = 0; i < files.size(); i++) {
            File audio = files.get(i);
            // The key is null and the stored key is read back from the response. Every callback
            // carries the batch size as the amount to add to the folder.
            mUploadManager.put(audio, null,"YOUR_QINIU_UPLOAD_TOKEN",
                    new UploadCallback(audio, bid, fid, uid, files.size(), desc),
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
     * mCache is read synchronously here, before the asynchronous save, so it must still hold the
     * batch. A save failure is reported and the folder count is left unchanged.
     */
    private void postAudioFile(final String bid, final int fid, final int uid, String desc, final int count) {
        final AudioFile file = new AudioFile();
        file.setFid(fid);
        if (!TextUtils.isEmpty(desc))
            file.setDesc(desc);
        file.setFid(fid);
        file.setUid(uid);

        if (mCache != null)
             file.setAudios(mCache.toString());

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
     * Asks Bmob to add count to the count field of the folder whose object id is bid. A batch of 3
     * files raises it by 3. Success is reported only after both the save and this update succeed.
     */
    private void updateFolderCount(final String bid, final AudioFile audio, final int count) {
        AudioFolder folder = new AudioFolder();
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
                            mCallback.onRequestSuccess(audio);
                        }
                    }
                });
            }
        });
    }

    /**
     * This method resets isCancelled to false, so failure paths must set the flag to true after
     * calling it.
     */
    private void onFinished() {
        mCount = 0;
        mProgress = 0;
        mCache = null;
        isCancelled = false;
    }

    private class UploadCallback implements UpCompletionHandler {

        private File file;
        private String bid;
        private int fid;
        private int uid;
        private String desc;
        private int count;

        public UploadCallback(File file, String bid, int fid, int uid, int count, String desc) {
            this.file = file;
            this.bid = bid;
            this.fid = fid;
            this.uid = uid;
            this.count = count;
            this.desc  = desc;
        }

        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            // If the screen is gone, the batch is cancelled with no callback. The return also
            // skips the cache-file cleanup at the end.
            if (!mActive.isActive()){
                isCancelled = true;
                return;
            }
            if (isCancelled) {
                // The batch already failed and its state was cleared, so this result is dropped.
            } else if (info.isOK()) {
                try {
                    mProgress++;
                    JSONObject jo = new JSONObject();
                    jo.put("duration", MediaUtils.getRingDuring(file));
                    jo.put("uri", "http://cloud.app.example/" + response.getString("key"));
                    mCache.put(jo);
                    // Entries are added in completion order. The completion that brings mProgress
                    // up to mCount, for example the third of three, saves the record.
                    if (mProgress >= mCount) {
                        // This call must come before onFinished, which sets mCache to null.
                        postAudioFile(bid, fid, uid, desc, count);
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
                    // The flag is set after onFinished has cleared it, so the remaining uploads
                    // see the cancellation and later completions are dropped.
                    isCancelled = true;
                }
            } else {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        BusinessException e = new BusinessException();
                        // The upload's error text becomes the failure message.
                        e.setMessage(info.error);
                        mCallback.onRequestFailure(e);
                    }
                });
                onFinished();
                isCancelled = true;
            }

            // A file under the app's external cache directory is deleted once its upload
            // completes, whether the result was used, failed or dropped.
            if (file.getAbsolutePath().startsWith(mActive.getContext().getExternalCacheDir().getAbsolutePath())) {
                file.delete();
            }
        }
    }
}
