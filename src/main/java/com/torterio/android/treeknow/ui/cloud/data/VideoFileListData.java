/*
 * Pages through the video files of one folder for a user, removes single videos from a file
 * record, and shares a file with another user over HTTP, reporting results to a VideoFileCallback.
 * Paging uses descending id order, twenty rows per page, with mLastId as the cursor for appended
 * pages. A VideoFile holds its videos as a JSON array string, and deleting a video rewrites that
 * array. The chain then either deletes the emptied file record first or goes straight to
 * decrementing the count on the parent VideoFolder named by bid. Bmob callbacks are dropped when
 * the ActivityFragmentActive holder reports inactive, and are otherwise delivered through
 * runOnUIThread.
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
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoFileListData extends BaseData {
    /**
     * Page size; a page with fewer rows sets isEnd.
     */
    private final int PAGE_SIZE = 20;
    private VideoFileCallback mCallback;
    private ActivityFragmentActive mActive;
    /**
     * Smallest id of the last non-empty page, used as the lower bound for the next appended query;
     * it stays -1 until the first page arrives.
     */
    private int mLastId = -1;

    public VideoFileListData(VideoFileCallback callback, ActivityFragmentActive activeHolder) {
        mCallback = callback;
        mActive = activeHolder;
    }

    /**
     * Loads one page of files that match both uid and folderId. With isAppend set, the query adds
     * id < mLastId so it continues after the previous page.
     */
    public void requestVideoFileList(int folderId, int uid, final boolean isAppend) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(true, isAppend);
            return;
        }
        BmobQuery<VideoFile> query = new BmobQuery<>();
        query.addWhereEqualTo("uid", uid);
        query.addWhereEqualTo("fid", folderId);
        if (isAppend) {
            query.addWhereLessThan("id", mLastId);
        }
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<VideoFile>() {
            @Override
            public void done(final List<VideoFile> files, final BmobException e) {
                if (!mActive.isActive()) return;
                if (e != null) {
                    // 查询失败
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestVideoFileFailure(isAppend, new BusinessException(e));
                        }
                    });
                } else {
                    // 查询成功
                    final int len = files.size();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (files == null || len == 0) {
                                // 没有数据
                                mCallback.onRequestNoVideoFiles(isAppend);
                            } else {
                                // Rows come newest first, so the last row holds the smallest id
                                // and becomes the cursor; for example, ids 90 down to 71 leave
                                // mLastId at 71.
                                mLastId = files.get(len - 1).getId();
                                // Fewer than PAGE_SIZE rows means the folder has no more files to
                                // page through.
                                mCallback.onRequestVideoFileSuccess(files, len < PAGE_SIZE, isAppend);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes the entry at videoIndex from the file's JSON array of videos, saves the file, and
     * then adjusts the folder whose objectId is bid; position is only passed back to the callback.
     * file is changed in place before the save is sent.
     */
    public void deleteVideo(final String bid, final VideoFile file, int videoIndex, final int position) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(false, false);
            return;
        }
        try {
            JSONArray videoArray = new JSONArray(file.getVideos());
            // A single-entry array is cleared to an empty string rather than to an empty array,
            // and that empty string is what later sends the file down the delete path.
            if (videoArray.length() == 1) {
                // 如果只有一条记录，则直接清空
                file.setVideos("");
            } else {
                // Copies every entry except the one at videoIndex; for example, three videos with
                // videoIndex 1 keep entries 0 and 2. An index outside the array removes nothing.
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < videoArray.length(); i++) {
                    if (i != videoIndex) {
                        jsonArray.put(videoArray.get(i));
                    }
                }
                file.setVideos(jsonArray.toString());
            }
            file.update(file.getObjectId(), new UpdateListener() {
                @Override
                public void done(final BmobException e) {
                    if (!mActive.isActive()) return;
                    if (e == null) {
                        // An empty videos string means the record holds no video any more, so the
                        // record itself is deleted before the count changes; otherwise only the
                        // count changes.
                        if (TextUtils.isEmpty(file.getVideos())) {
                            deleteVideoFile(bid, file, position);
                        } else {
                            updateFolderCount(file, bid, position);
                        }
                    } else {
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onRequestDeleteVideoFailure(new BusinessException(e));
                            }
                        });
                    }
                }
            });

        } catch (JSONException e) {
            // A videos string that is not a JSON array ends here before any cloud call, and this
            // failure is reported directly rather than through runOnUIThread.
            e.printStackTrace();
            BusinessException exception = new BusinessException();
            exception.setMessage(e.getMessage());
            mCallback.onRequestDeleteVideoFailure(exception);
        }
    }

    /**
     * Changes the count field of the folder whose objectId is bid by -1, and reports the video
     * deletion as complete only after that update succeeds.
     */
    private void updateFolderCount(final VideoFile file, String bid, final int position) {
        VideoFolder folder = new VideoFolder();
        folder.increment("count", -1);
        folder.update(bid, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()) return;
                if (e == null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestDeleteVideoSuccess(file, position);
                        }
                    });
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestDeleteVideoFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the emptied file record, then continues to updateFolderCount, so the folder count
     * drops on both delete paths.
     */
    private void deleteVideoFile(final String bid, final VideoFile file, final int position) {
        file.delete(new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()) return;
                if (e == null) {
                    updateFolderCount(file, bid, position);
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestDeleteVideoFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts a share request for the file id given as integer, from uid to toUid, with every value
     * sent as a string parameter and a fixed category value. Offline state is detected from the
     * HTTP error rather than by a precheck: a NETWORK_ERROR code goes to onNetworkLosted, and any
     * other error goes to onShareVideoFileFailure with the error's message.
     */
    public void requestShareVideoFile(Integer integer, int toUid, int uid) {
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        entry.addRequestParam("oid", integer + "");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("to_uid", toUid + "");
        entry.addRequestParam("category", "3");
        entry.setUrl("http://server.cloud-app.example/api/5b92514d1fbba");
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry httpResponseEntry) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onShareVideoFileSuccess();
                    }
                });
            }

            @Override
            public void onRequestFailure(final HttpError error) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // -4: network lost
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR) {
                            mCallback.onNetworkLosted(false, false);
                        } else {
                            BusinessException exception = new BusinessException();
                            exception.setMessage(error.getMessage());
                            mCallback.onShareVideoFileFailure(exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the results of this class. isAppend is echoed from the paging request, and isLoad
     * in onNetworkLosted is true only for the paging query.
     */
    public interface VideoFileCallback {

        void onRequestDeleteVideoFailure(BusinessException exception);

        void onRequestDeleteVideoSuccess(VideoFile file, int position);

        void onShareVideoFileFailure(BusinessException exception);

        void onShareVideoFileSuccess();

        void onRequestVideoFileFailure(boolean isAppend, BusinessException e);

        void onNetworkLosted(boolean isLoad, boolean isAppend);

        void onRequestNoVideoFiles(boolean isAppend);

        void onRequestVideoFileSuccess(List<VideoFile> files, boolean isEnd, boolean isAppend);
    }
}
