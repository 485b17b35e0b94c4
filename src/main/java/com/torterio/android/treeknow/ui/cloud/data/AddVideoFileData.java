/*
 * Uploads a batch of file pairs to Qiniu storage in two phases, then records them as one VideoFile
 * in Bmob and raises the target folder's count. requestUploadVideoFiles splits the map and uploads
 * every key under the cover token, and each UploadCoversCallback fills its slot in mCoverCache.
 * When the last key finishes, uploadVideoFiles sends the map values under the video token, and
 * their handlers fill mVideoCache. The last UploadVideosCallback calls postVideoFile, which saves
 * the pairs and chains to updateFolderCount before reporting through AddVideoFileCallback. All
 * uploads share the counters, the caches that onFinished resets, and the volatile isCancelled flag
 * that their cancellation signals poll.
 */
package com.torterio.android.treeknow.ui.cloud.data;

import android.text.TextUtils;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.utils.AppUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddVideoFileData extends BaseData {

    private AddVideoFileCallback mCallback;
    private ActivityFragmentActive mActive;
    private UploadManager mUploadManager;

    /**
     * Each phase has a total and a count of finished uploads, and a phase ends when its progress
     * reaches its total.
     */
    private int mCoverCount;
    private int mCoverProgress;
    private int mVideoCount;
    private int mVideoProgress;
    /**
     * These hold result addresses indexed like the input lists. They are pre-filled with nulls so
     * that completions arriving in any order can set their own slot.
     */
    private List<String> mCoverCache;
    private List<String> mVideoCache;

    /**
     * Every upload's cancellation signal reads this flag, so setting it stops all uploads still
     * running in the batch. It is volatile so a write is seen by whichever thread polls it.
     */
    private volatile boolean isCancelled = false;

    public interface AddVideoFileCallback {

        void onRequestSuccess(VideoFile file);
        void onRequestFailure(BusinessException exception);
        void onNetworkLosted();
    }

    public AddVideoFileData(AddVideoFileCallback callback,ActivityFragmentActive activity){

        mCallback = callback;
        mActive = activity;

        // Files above the 1 MiB put threshold are sent in 512 KiB chunks over HTTPS to a fixed
        // upload zone.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(1800)
                .useHttps(true)
                .responseTimeout(1800)
                .zone(FixedZone.zone1)
                .build();

        mUploadManager = new UploadManager(config);
    }

    public void requestUploadVideoFiles(final String bid, final int fid, final int uid, final String desc, Map<String,String> map){

        // Without a network the request ends here with onNetworkLosted, called on the caller's
        // thread rather than through runOnUIThread.
        if(!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted();
            return;
        }

        // Keys and values are split into two parallel lists: keys are uploaded in the first phase,
        // and values are carried along and uploaded in the second. With an empty map mCoverCount
        // is 0, so no upload starts and no callback ever fires.
        Set<Map.Entry<String,String>> entrySet = map.entrySet();
        List<String> videos = new ArrayList<>();
        List<String> covers = new ArrayList<>();

        Iterator<Map.Entry<String,String>> iterator = entrySet.iterator();
        while(iterator.hasNext()){
            Map.Entry<String,String> entry = iterator.next();
            videos.add(entry.getKey());
            covers.add(entry.getValue());
        }

        // This clears a cancel left over from an earlier batch. Without it, the new uploads would
        // be aborted at once by their signals and their completions ignored.
        isCancelled = false;
        mCoverCount = videos.size();
        mCoverProgress = 0;
        mCoverCache = new ArrayList<>(Collections.nCopies(mCoverCount, (String) null));

        for(int i = 0; i < mCoverCount; i++){
            String coverPath = videos.get(i);
            // A null key lets the storage service choose the object key, which comes back in the
            // response and is turned into the stored address. Each handler gets its index so
            // results land in input order.
            mUploadManager.put(coverPath, null, "QINIU_COVER_UPLOAD_TOKEN", new UploadCoversCallback(coverPath, i, bid,fid,uid,desc, covers), new UploadOptions(null, null, false, null, new UpCancellationSignal() {

                @Override
                public boolean isCancelled() {
                    return isCancelled;
                }
            }));
        }
    }

    private void uploadVideoFiles(String bid,int fid,int uid,String desc,List<String> videos){

        // This runs only after every first-phase upload succeeded. It resets the second-phase
        // counters and cache the same way, sized from the values list, which has one entry per
        // key, so both caches end up the same length.
        mVideoCount = videos.size();
        mVideoProgress = 0;

        mVideoCache = new ArrayList<>(Collections.nCopies(mVideoCount, (String) null));

        for(int i = 0; i < mVideoCount; i++){
            String videoPath = videos.get(i);

            mUploadManager.put(videoPath, null, "QINIU_VIDEO_UPLOAD_TOKEN", new UploadVideosCallback(videoPath, i,bid,fid,uid,desc), new UploadOptions(null, null, false, null, new UpCancellationSignal() {

                @Override
                public boolean isCancelled() {
                    return isCancelled;
                }
            }));
        }

    }

    private  void postVideoFile(String bid, int fid, int uid, String desc){

        final VideoFile file = new VideoFile();
        file.setFid(fid);

        // An empty description is left unset rather than stored.
        if(!TextUtils.isEmpty(desc)){
            file.setDesc(desc);
        }

        file.setFid(fid);
        file.setUid(uid);

        // Slot i of the cover cache is paired with slot i of the video cache. For example, two
        // entries give [{cover:c0,uri:v0},{cover:c1,uri:v1}], which is stored as JSON text in the
        // record's videos field.
        JSONArray array = new JSONArray();

        int size;
        if(mCoverCache != null && mVideoCache != null) {

            try {
                for (int i = 0, len = mCoverCache.size(); i < len; i++) {

                    JSONObject item = new JSONObject();
                    item.put("cover", mCoverCache.get(i));
                    item.put("uri", mVideoCache.get(i));
                    array.put(item);
                }
                file.setVideos(array.toString());
            } catch (JSONException e) {
                e.printStackTrace();

                final BusinessException exception = new BusinessException();
                exception.setMessage(e.getMessage());
                // A JSON failure is reported here and the save is skipped, so no record is
                // written.
                mCallback.onRequestFailure(exception);

                return;
            }
        }

        file.setDatetime(System.currentTimeMillis());

        // The pair count is captured now because the caller runs onFinished as soon as this method
        // returns, so the caches may already be null when the save listener runs.
        size = mCoverCache.size();
        file.save(new SaveListener<String>() {

            @Override
            public void done(String objectId, final BmobException e) {

                if (e != null) {

                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {

                            mCallback.onRequestFailure(new BusinessException(e));
                        }
                    });
                } else {

                    file.setObjectId(objectId);
                    // The record is saved before the folder is touched. If the count update then
                    // fails, the saved record stays and only a failure is reported.
                    updateFolderCount(bid, file, size);
                }
            }
        });
    }

    /**
     * increment asks Bmob to add num to the folder's stored count on the server rather than
     * overwriting it with a value read here. Both outcomes reach the callback through
     * runOnUIThread.
     */
    private void updateFolderCount(String bid, final VideoFile file, int num){

        VideoFolder album = new VideoFolder();
        album.setObjectId(bid);
        album.increment("count",num);
        album.update(new UpdateListener() {

            @Override
            public void done(final BmobException e) {

                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {

                        if(e != null){


                            mCallback.onRequestFailure(new BusinessException(e));
                        }else {

                            mCallback.onRequestSuccess(file);
                        }
                    }
                });
            }
        });
    }

    /**
     * Resets the batch counters and caches. The cancel flag stays set until a later request
     * clears it, so uploads still running from this batch are stopped.
     */
    private void onFinished(){
        mCoverCount = 0;
        mCoverProgress = 0;
        mVideoCount = 0;
        mVideoProgress = 0;
        mCoverCache = null;
        mVideoCache = null;
    }

    /**
     * Completion handler for one first-phase upload. It keeps its file path and slot index, the
     * request arguments and the second-phase list, so whichever handler succeeds last can start
     * the next phase.
     */
    private class UploadCoversCallback implements UpCompletionHandler{

        String file;
        int index;
        String bid;
        int fid;
        int uid;
        String desc;
        /**
         * These are the map values, which are uploaded in the second phase.
         */
        List<String> videos;

        public UploadCoversCallback(String file,int index,String bid,int fid,int uid,String desc,List<String> videos){
            this.file = file;
            this.index = index;

            this.bid = bid;
            this.fid = fid;
            this.uid = uid;
            this.desc = desc;
            this.videos = videos;

        }

        @Override
        public void complete(String key, final ResponseInfo info, JSONObject response) {

            // temporary files from the cache dir are removed once their upload ends
            if(file.startsWith(mActive.getContext().getExternalCacheDir().getAbsolutePath())){
                new File(file).delete();
            }

            // If the host screen is gone, the flag is raised so the remaining uploads stop, and no
            // callback is made. The temporary file has already been deleted above, whatever the
            // outcome.
            if(!mActive.isActive()){

                isCancelled = true;
                return;
            }

            // Once the batch has ended, completions still arriving from it are ignored.
            if(isCancelled){
                return;
            }

            if(info.isOK()){

                try {
                    mCoverProgress++;

                    // Each entry keeps its file's place in the batch, whatever the completion order.
                    // The stored address is the host prefix plus the key returned in the upload
                    // response.
                    mCoverCache.set(index, "http://business.files.example/"+response.getString("key"));
                    // The phase ends on its last success. For example, with three uploads
                    // finishing as index 2, 0, 1, progress reaches 3 on the third, every slot of
                    // mCoverCache is filled, and the second phase starts.
                    if(mCoverProgress >= mCoverCount){

                        uploadVideoFiles(bid, fid, uid, desc, videos);
                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                    // Any failure raises the flag so the other uploads abort and their completions
                    // are dropped, reports once on the UI thread, and resets the batch state.
                    isCancelled = true;
                    runOnUIThread( new Runnable() {

                        @Override
                        public void run() {

                            BusinessException exception = new BusinessException();
                            exception.setMessage(e.getMessage());
                            mCallback.onRequestFailure(exception);
                        }
                    });
                    onFinished();
                }
            }else{
                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {

                        BusinessException exception = new BusinessException();
                        // The upload response's error text becomes the failure message.
                        exception.setMessage(info.error);
                        mCallback.onRequestFailure(exception);
                    }
                });
                isCancelled = true;

                onFinished();
            }
        }
    }

    /**
     * Same flow as the cover handler, but for the second phase. Its last success ends the whole
     * batch instead of starting another phase.
     */
    private class UploadVideosCallback implements UpCompletionHandler{

        String file;
        int index;
        String bid;
        int fid;
        int uid;
        String desc;

        public UploadVideosCallback(String file,int index,String bid,int fid,int uid,String desc){
            this.file = file;
            this.index = index;
            this.bid = bid;
            this.fid = fid;
            this.uid = uid;
            this.desc = desc;
        }

        @Override
        public void complete(String key, final ResponseInfo info, JSONObject response) {

            // temporary files from the cache dir are removed once their upload ends
            if(file.startsWith(mActive.getContext().getExternalCacheDir().getAbsolutePath())){
                new File(file).delete();
            }

            if(!mActive.isActive()){

                isCancelled = true;
                return;
            }

            // Once the batch has ended, completions still arriving from it are ignored.
            if(isCancelled){
                return;
            }

            if(info.isOK()){

                try {
                    mVideoProgress++;

                    // The video address uses its own host prefix and is stored in the same slot
                    // index as its cover pair.
                    mVideoCache.set(index, "http://cloud.files.example/"+response.getString("key"));
                    if(mVideoProgress >= mVideoCount){
                        // postVideoFile reads both caches before it returns, which is why
                        // onFinished can clear them straight after. The flag is not raised here,
                        // so only the counters and caches are reset.
                        postVideoFile(bid, fid, uid, desc);
                        onFinished();
                    }

                } catch (JSONException e) {

                    e.printStackTrace();

                    isCancelled = true;
                    runOnUIThread( new Runnable() {

                        @Override
                        public void run() {

                            BusinessException exception = new BusinessException();
                            exception.setMessage(e.getMessage());
                            mCallback.onRequestFailure(exception);
                        }
                    });
                    onFinished();
                }
            }else{
                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {

                        BusinessException exception = new BusinessException();
                        exception.setMessage(info.error);
                        mCallback.onRequestFailure(exception);
                    }
                });
                isCancelled = true;

                onFinished();
            }
        }
    }
}
