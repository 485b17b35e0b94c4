/*
 * Lists a user's video folders from the Bmob cloud twenty at a time, newest id first, and renames
 * or deletes them, sending every outcome to a VideoFolderCallback. Public requests check the
 * network first and report onNetworkLosted when offline. Cloud listeners ignore results once the
 * ActivityFragmentActive holder is inactive, and otherwise post to the callback with
 * runOnUIThread. Deletion runs as a chain: find the VideoFile rows whose fid is the folder's id,
 * batch-delete them, then delete the folder. mLastId carries the paging position between calls.
 */
package com.torterio.android.treeknow.ui.cloud.data;

import cn.bmob.v3.BmobBatch;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListListener;
import cn.bmob.v3.listener.UpdateListener;

import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.cloud.model.VideoFile;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoFolderData extends BaseData {
    /**
     * Page length; a page with fewer rows is flagged as the end.
     */
    private final int PAGE_SIZE = 20;
    private VideoFolderCallback mCallback;
    private ActivityFragmentActive mActive;
    /**
     * Cursor for appended pages: the id of the last folder in the latest non-empty page, which is
     * the smallest id seen so far; it is -1 before any page.
     */
    private int mLastId = -1;

    public VideoFolderData(VideoFolderCallback callback, ActivityFragmentActive activeHolder) {
        mCallback = callback;
        mActive = activeHolder;
    }

    /**
     * Queries one page of the user's video folders. isAppend adds id < mLastId so the page follows
     * the previous one, and it is echoed to the callback so the caller can tell a replace from an
     * append.
     */
    public void requestVideoFiles(int uid, final boolean isAppend) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(true, isAppend);
            return;
        }
        BmobQuery<VideoFolder> query = new BmobQuery<>();
        query.addWhereEqualTo("uid", uid);
        if (isAppend) {
            query.addWhereLessThan("id", mLastId);
        }
        // The less-than cursor moves only toward older rows because of this descending order.
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<VideoFolder>() {
            @Override
            public void done(final List<VideoFolder> folders, final BmobException e) {
                if (!mActive.isActive()) return;
                if (e != null) {
                    // 查询失败
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFolderFailure(isAppend, new BusinessException(e));
                        }
                    });
                } else {
                    // 查询成功
                    final int len = folders.size();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (folders == null || len == 0) {
                                // 没有数据
                                mCallback.onRequestNoFolders(isAppend);
                            } else {
                                // The cursor is updated on the UI thread and only for a non-empty
                                // page; an empty page leaves it unchanged.
                                mLastId = folders.get(len - 1).getId();
                                // Example: 20 rows gives isEnd false, so more may be requested,
                                // while 13 rows gives isEnd true.
                                mCallback.onRequestFolderSuccess(folders, len < PAGE_SIZE, isAppend);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Starts the folder delete chain by loading the VideoFile rows whose fid equals
     * folder.getId(). position is carried through to onDeleteFolderSuccess, and the folder's
     * objectId identifies the row removed last.
     */
    public void requestDeleteFolder(final int position, final VideoFolder folder) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(false, false);
            return;
        }
        BmobQuery<VideoFile> query = new BmobQuery<>();
        query.addWhereEqualTo("fid", folder.getId());
        // Without a limit a query returns only 10 rows; 500 is the most one query returns.
        query.setLimit(500);
        query.findObjects(new FindListener<VideoFile>() {
            @Override
            public void done(List<VideoFile> files, final BmobException e) {
                if (!mActive.isActive()) return;
                if (e == null) {
                    deleteSubFiles(position, folder.getObjectId(), files);
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onDeleteFolderFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });

    }

    /**
     * Deletes the found files in one batch, and moves on to the folder only when every item
     * succeeds.
     */
    private void deleteSubFiles(final int position, final String objectId, final List<VideoFile> files) {
        BmobBatch batch = new BmobBatch();
        List<BmobObject> objects = new ArrayList<>();
        objects.addAll(files);
        batch.deleteBatch(objects);
        batch.doBatch(new QueryListListener<BatchResult>() {
            @Override
            public void done(List<BatchResult> list, final BmobException e) {
                if (!mActive.isActive()) return;
                if (e == null) {
                    // The first failing item is reported and the method returns, so the folder row
                    // stays if any file could not be removed.
                    for (final BatchResult result : list) {
                        if (!result.isSuccess()) {
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onDeleteFolderFailure(new BusinessException(result.getError()));
                                }
                            });
                            return;
                        }
                    }
                    deleteFolder(position, objectId);
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onDeleteFolderFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes the folder row by objectId and reports the original list position on success.
     */
    private void deleteFolder(final int position, String objectId) {
        new VideoFolder().delete(objectId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()) return;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onDeleteFolderSuccess(position);
                        } else {
                            mCallback.onDeleteFolderFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Renames the folder with the given objectId by saving a VideoFolder with only its name set.
     * On success, the new name goes back to the callback together with position.
     */
    public void requestUpdateFolderName(final int position, String objectId, final String folderName) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(false, false);
            return;
        }
        VideoFolder folder = new VideoFolder();
        folder.setName(folderName);
        folder.update(objectId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()) return;
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            mCallback.onUpdateFolderNameSuccess(position, folderName);
                        } else {
                            mCallback.onUpdateFolderNameFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives all results of this class. Offline reports arrive on the calling thread, and the
     * others arrive through runOnUIThread.
     */
    public interface VideoFolderCallback {
        void onNetworkLosted(boolean isLoad, boolean isAppend);

        void onRequestNoFolders(boolean isAppend);

        void onRequestFolderFailure(boolean isAppend, BusinessException e);

        void onRequestFolderSuccess(List<VideoFolder> list, boolean isEnd, boolean isAppend);

        void onUpdateFolderNameSuccess(int position, String folderName);

        void onUpdateFolderNameFailure(BusinessException e);

        void onDeleteFolderFailure(BusinessException e);

        void onDeleteFolderSuccess(int position);
    }
}
