/*
 * Loads a user's image folders from the Bmob cloud in pages of twenty, newest id first, and
 * renames or deletes them, reporting every outcome to an ImageFolderCallback. Each public request
 * first checks the network through the ActivityFragmentActive holder and calls onNetworkLosted
 * instead of querying when offline. Cloud results arrive in listeners that drop the result if the
 * holder is no longer active, and otherwise hand it to the callback through runOnUIThread.
 * Deleting a folder is a chain: query the folder's files, batch-delete them, then delete the
 * folder row itself. Paging state is kept in mLastId, which each non-empty page sets to its
 * smallest id.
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
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderData extends BaseData {
    /**
     * Page length for the folder query; a page shorter than this is reported as the last one
     * through isEnd.
     */
    private final int PAGE_SIZE = 20;
    private ImageFolderCallback mCallback;
    /**
     * Supplies the Context for the network check and tells each cloud listener whether the screen
     * is still active, so late results are dropped.
     */
    private ActivityFragmentActive mActive;
    /**
     * Id of the last folder in the most recent non-empty page. Pages are sorted by descending id,
     * so this is the smallest id seen, and an appending query asks only for ids below it. It
     * starts at -1 and is written on the UI thread.
     */
    private int mLastId = -1;

    public ImageFolderData(ImageFolderCallback callback, ActivityFragmentActive activeHolder) {
        mCallback = callback;
        mActive = activeHolder;
    }

    /**
     * Fetches one page of folders for uid: with isAppend false it loads the first page, and with
     * isAppend true it continues after mLastId. Example: a first page holding ids 45 down to 26
     * sets mLastId to 26, and the next append asks for id < 26.
     */
    public void requestImageFiles(int uid, final boolean isAppend) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(true, isAppend);
            return;
        }
        BmobQuery<ImageFolder> query = new BmobQuery<>();
        query.addWhereEqualTo("uid", uid);
        if (isAppend) {
            query.addWhereLessThan("id", mLastId);
        }
        // The descending id order is what makes the less-than filter on mLastId walk toward older
        // folders.
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<ImageFolder>() {
            @Override
            public void done(final List<ImageFolder> folders, final BmobException e) {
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
                                // Only a non-empty page moves the cursor, so an empty result
                                // leaves mLastId where it was.
                                mLastId = folders.get(len - 1).getId();
                                // isEnd is true when fewer than PAGE_SIZE rows came back; for
                                // example, 7 rows means there is no further page.
                                mCallback.onRequestFolderSuccess(folders, len < PAGE_SIZE, isAppend);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Deletes a folder together with the image files whose fid equals the folder's id. position is
     * passed through untouched so the callback can remove the matching list row. A failure at any
     * step stops the chain and is reported through onDeleteFolderFailure.
     */
    public void requestDeleteFolder(final int position, final ImageFolder folder) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(false, false);
            return;
        }
        BmobQuery<ImageFile> query = new BmobQuery<>();
        query.addWhereEqualTo("fid", folder.getId());
        // Without a limit a query returns only 10 rows; 500 is the most one query returns.
        query.setLimit(500);
        query.findObjects(new FindListener<ImageFile>() {
            @Override
            public void done(List<ImageFile> files, final BmobException e) {
                if (!mActive.isActive()) return;
                if (e == null) {
                    // The files go to the batch delete first; the folder row is deleted only after
                    // that batch succeeds.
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
     * Batch-deletes the given files, then deletes the folder identified by objectId only if every
     * item in the batch succeeded.
     */
    private void deleteSubFiles(final int position, final String objectId, final List<ImageFile> files) {
        BmobBatch batch = new BmobBatch();
        List<BmobObject> objects = new ArrayList<>();
        objects.addAll(files);
        batch.deleteBatch(objects);
        batch.doBatch(new QueryListListener<BatchResult>() {
            @Override
            public void done(List<BatchResult> list, final BmobException e) {
                if (!mActive.isActive()) return;
                if (e == null) {
                    // The batch call as a whole can succeed while single items fail, so each
                    // result is checked. The first failed item is reported and the method returns,
                    // which keeps the folder row.
                    for (BatchResult result : list) {
                        if (!result.isSuccess()) {
                            final BmobException error = result.getError();
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCallback.onDeleteFolderFailure(new BusinessException(error));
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
     * Final step of the delete chain: removes the folder row by objectId through a fresh
     * ImageFolder, and reports success with the original list position.
     */
    private void deleteFolder(final int position, String objectId) {
        new ImageFolder().delete(objectId, new UpdateListener() {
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
     * Renames the folder with the given objectId. Only the name is set on the ImageFolder used for
     * the update. On success, folderName is echoed back with position so the caller can refresh
     * that row.
     */
    public void requestUpdateFolderName(final int position, String objectId, final String folderName) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(false, false);
            return;
        }
        ImageFolder folder = new ImageFolder();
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
     * Receives every result of this class on the UI thread, except the offline checks, which are
     * reported directly on the calling thread. isAppend is echoed from the request, and isLoad in
     * onNetworkLosted is true only for the paging query.
     */
    public interface ImageFolderCallback {
        void onNetworkLosted(boolean isLoad, boolean isAppend);

        void onRequestNoFolders(boolean isAppend);

        void onRequestFolderFailure(boolean isAppend, BusinessException e);

        void onRequestFolderSuccess(List<ImageFolder> list, boolean isEnd, boolean isAppend);

        void onUpdateFolderNameSuccess(int position, String folderName);

        void onUpdateFolderNameFailure(BusinessException e);

        void onDeleteFolderFailure(BusinessException e);

        void onDeleteFolderSuccess(int position);
    }
}
