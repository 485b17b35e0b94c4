/*
 * Loads a user's audio records from Bmob one page at a time, removes single audios from a record,
 * and shares a record with another user through an HTTP POST. Paging uses the lowest id of the
 * last page loaded, kept in mLastId, as the cursor for append requests. Deleting an audio rewrites
 * the record's JSON audios list and deletes the whole record once that list is empty. Either way
 * it then lowers the folder's count by one through updateFolderCount. Bmob and HTTP results reach
 * AudioFileCallback through runOnUIThread, and Bmob results are dropped once the host is no longer
 * active.
 */
package com.torterio.android.treeknow.ui.cloud.data;

import android.text.TextUtils;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.http.HttpConnectCallback;
import com.torterio.android.treeknow.http.HttpManager;
import com.torterio.android.treeknow.http.HttpRequestEntry;
import com.torterio.android.treeknow.http.HttpResponseEntry;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AudioFileListData extends BaseData {

    private AudioFileCallback mCallback;
    private ActivityFragmentActive mActive;
    /**
     * This also decides the last page: a page shorter than this ends the list.
     */
    private final int PAGE_SIZE = 20;

    /**
     * Cursor for append requests: the smallest id loaded so far, since results arrive in
     * descending id order. It starts at -1 and is overwritten by every non-empty page, whether
     * from a refresh or an append.
     */
    private int mLastId = -1;

    public AudioFileListData(AudioFileCallback callback,ActivityFragmentActive activity){
        mCallback = callback;
        mActive = activity;
    }

    public void requestAudioFileList(int fid,int uid,final boolean isAppend){

        if(!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted(true, isAppend);
            return;
        }

        // The query filters by both owner and folder. An append asks only for ids below the
        // cursor, so if the first page holds ids 100 down to 81, the next query asks for id < 81.
        BmobQuery<AudioFile> query = new BmobQuery<>();
        query.addWhereEqualTo("uid", uid);
        query.addWhereEqualTo("fid", fid);
        if(isAppend) {
            query.addWhereLessThan("id", mLastId);
        }
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<AudioFile>() {

            @Override
            public void done(final List<AudioFile> files, final BmobException e) {

                // Results for a host that is no longer active are dropped with no callback.
                if(!mActive.isActive()){
                    return;
                }

                if (e != null) {

                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {

                            mCallback.onRequestAudioFileFailure(isAppend, new BusinessException(e));
                        }
                    });
                } else {

                    final int len = files.size();
                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {

                            if(files == null || len == 0){

                                mCallback.onRequestNoAudioFiles(isAppend);
                            }else {
                                // The last element has the smallest id because of the -id order. A
                                // short page, such as 7 rows, is marked last. A full page of 20 is
                                // not, even if nothing follows, so the next append can come back
                                // empty and report onRequestNoAudioFiles.
                                mLastId = files.get(len - 1).getId();
                                mCallback.onRequestAudioFileSuccess(files, len < PAGE_SIZE, isAppend);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * audioIndex picks the entry inside the record's audios JSON array, while position is only
     * passed through to the callback.
     */
    public void deleteAudio(final String bid, final AudioFile file, int audioIndex, final int position){

        if(!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted(true, false);
            return;
        }

        try {

            JSONArray audios = new JSONArray(file.getAudios());
            // When a single audio remains, the list is cleared whatever audioIndex is. Otherwise
            // every other entry is copied, so [a,b,c] with index 1 gives [a,c]. An index outside
            // the array removes nothing, yet the record is still updated and the count still
            // lowered.
            if(audios.length() == 1){

                file.setAudios("");
            }else {
                JSONArray newAudios = new JSONArray();
                for(int i = 0, len = audios.length(); i<len;i++){

                    if(i != audioIndex){
                        newAudios.put(audios.get(i));
                    }
                }
                file.setAudios(newAudios.toString());
            }

            // The record is rewritten first, so a later failure while deleting it or updating the
            // count leaves the shortened list stored.
            file.update(file.getObjectId(), new UpdateListener() {

                @Override
                public void done(BmobException e) {

                    if(!mActive.isActive()){
                        return;
                    }

                    if(e == null){

                        // the record is removed once its last audio is gone
                        if(TextUtils.isEmpty(file.getAudios())){

                            deleteAudioFile(bid, file, position);
                        }else {

                            updateFolderCount(file, bid, position);
                        }
                    }else {

                        runOnUIThread(new Runnable() {

                            @Override
                            public void run() {

                                mCallback.onRequestDeleteAudioFailure(new BusinessException(e));
                            }
                        });
                    }
                }
            });

        } catch (JSONException e) {

            // An audios string that does not parse as a JSON array ends here. The failure, with no
            // message set, is passed to the callback directly rather than through runOnUIThread.
            e.printStackTrace();

            BusinessException exception = new BusinessException();
            mCallback.onRequestDeleteAudioFailure(exception);
        }
    }

    /**
     * The folder count drops by one per removed audio, whether or not the record itself was
     * deleted, and the success callback waits for this step.
     */
    private void updateFolderCount(final AudioFile file, String bid, final int position){

        AudioFolder folder = new AudioFolder();
        // The decrement is sent as an increment of -1, which is applied to the stored count on the
        // server rather than to a value read here.
        folder.increment("count",-1);
        folder.update(bid, new UpdateListener() {

            @Override
            public void done(final BmobException e) {

                if(!mActive.isActive()){
                    return;
                }

                if(e == null){

                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestDeleteAudioSuccess(file, position);
                        }
                    });
                }else {

                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {

                            mCallback.onRequestDeleteAudioFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    private void deleteAudioFile(final String bid, final AudioFile file, final int position){

        // This is called only once the record's audios list is empty, and the folder count is
        // lowered only after the delete succeeds.
        file.delete(new UpdateListener() {

            @Override
            public void done(final BmobException e) {

                if(!mActive.isActive()){
                    return;
                }

                if(e == null){

                    updateFolderCount(file, bid, position);
                }else {

                    runOnUIThread(new Runnable() {

                        @Override
                        public void run() {

                            mCallback.onRequestDeleteAudioFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the other requests there is no network check up front. A network failure is detected
     * from the HTTP error code and reported as onNetworkLosted(false, false). The category
     * parameter is always sent as 1.
     */
    public void requestShareAudioFile(int oid,int toUid,int uid){

        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);

        entry.addRequestParam("oid","" + oid);
        entry.addRequestParam("uid","" + uid);
        entry.addRequestParam("to_uid","" + toUid);
        entry.addRequestParam("category","1");

        entry.setUrl("http://server.files.example/api/5b92514d1fbba");

        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, new HttpConnectCallback() {

            @Override
            public void onRequestOk(HttpResponseEntry data) {

                runOnUIThread(new Runnable() {

                    @Override
                    public void run() {

                        mCallback.onShareAudioFileSuccess();
                    }
                });
            }

            @Override
            public void onRequestFailure(final HttpError error) {

               runOnUIThread(new Runnable() {

                   @Override
                   public void run() {

                       if(error.getErrorCode() == HttpError.NETWORK_ERROR){

                           mCallback.onNetworkLosted(false, false);
                       }else {

                           BusinessException e = new BusinessException();
                           e.setMessage(error.getMessage());
                           mCallback.onShareAudioFileFailure(e);
                       }
                   }
               });
            }
        });
    }

    /**
     * isAppend echoes the list request's flag so the UI can tell a refresh from a load-more.
     * onNetworkLosted gets isList true from list and delete requests and false from sharing.
     */
    public interface AudioFileCallback {

        void onRequestNoAudioFiles(boolean isAppend);
        void onRequestAudioFileSuccess(List<AudioFile> files, boolean isLastPage, boolean isAppend);
        void onRequestAudioFileFailure(boolean isAppend, BusinessException exception);

        void onRequestDeleteAudioSuccess(AudioFile file, int position);
        void onRequestDeleteAudioFailure(BusinessException exception);

        void onShareAudioFileSuccess();
        void onShareAudioFileFailure(BusinessException exception);

        void onNetworkLosted(boolean isList, boolean isAppend);
    }
}
