/*
 * Loads a user's audio folders from the Bmob backend one page at a time, and deletes or renames
 * them, reporting results through AudioFolderCallback. requestAudioFiles sorts by id in descending
 * order and keeps the smallest id it has received in mLastId, so an append request asks only for
 * older rows. Deleting is a chain: requestDeleteFolder finds the folder's files, deleteSubFiles
 * removes them in one batch, and deleteFolder removes the folder row only after every batch entry
 * succeeds. Each backend callback first checks mActive and drops the result if the screen is no
 * longer active, then posts the outcome with runOnUIThread.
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
import com.torterio.android.treeknow.ui.cloud.model.AudioFile;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频文件夹请求对象Data类
 */

public class AudioFolderData extends BaseData {
    //每次请求20条记录
    private final int PAGE_SIZE = 20;

    //回调接口
    private AudioFolderCallback mCallback;

    //上下文提供者
    private ActivityFragmentActive mActive;

    //记录最后一条数据的序号
    private int mLastId = -1;

    /**
     * Both arguments must be non-null, because each public request calls mActive.getContext()
     * before doing anything else.
     */
    public AudioFolderData(AudioFolderCallback callback, ActivityFragmentActive active) {
        mCallback = callback;
        mActive = active;
    }

    /**
     * 请求用户录音文件夹列表
     * @param uid 用户的id
     * @param append  是否为追加操作
     */
    public void requestAudioFiles(int uid, final boolean append) {
        // The offline check runs before any query is built; isRequestOperate is true so the caller
        // can tell a failed list load from a failed delete or rename.
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(true, append);
            return;
        }

        BmobQuery<AudioFolder> query = new BmobQuery<AudioFolder>();
        // Only folders owned by this uid are returned.
        query.addWhereEqualTo("uid", uid);
        // mLastId acts as a cursor: if the previous page ended with id 41, the append request asks
        // for id < 41. If no page has loaded yet, the value is still -1.
        if (append) {
            query.addWhereLessThan("id", mLastId);
        }
        // Descending order puts the smallest id last in each page, and the cursor update below
        // depends on that.
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<AudioFolder>() {
            @Override
            public void done(final List<AudioFolder> folders, final BmobException e) {
                // A result that arrives after the Activity or Fragment has gone inactive is
                // discarded, and no callback runs.
                if (!mActive.isActive()){
                    return;
                }
                if (e != null) {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestFolderFailure(append, new BusinessException(e));
                        }
                    });
                } else {
                    final int len = folders.size();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty page goes to onRequestNoFolders with the append flag, so
                            // the caller can tell "no folders at all" from "nothing more to load".
                            if (folders == null || len == 0) {
                                mCallback.onRequestNoFolders(append);
                            } else {
                                // The cursor is updated on the UI thread from the last (oldest)
                                // folder in the page.
                                mLastId = folders.get(len - 1).getId();
                                // A short page marks the end. With 13 results isLastPage is true;
                                // with exactly 20 it is false, and the next append may return
                                // empty and reach onRequestNoFolders.
                                mCallback.onRequestFolderSuccess(folders, len < PAGE_SIZE, append);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求删除文件夹，删除文件夹前先删除文件夹中的文件
     * @param position
     * @param folder
     */
    public void requestDeleteFolder(final int position, final AudioFolder folder) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            // Both flags are false: this is not a list request and not an append.
            mCallback.onNetworkLosted(false, false);
            return;
        }
        //查询该文件夹下的文件
        BmobQuery<AudioFile> query = new BmobQuery<AudioFile>();
        // Files are linked to their folder by the folder's numeric id in fid, not by its objectId.
        query.addWhereEqualTo("fid", folder.getId());
        // Without a limit a query returns only 10 rows; 500 is the most one query returns.
        query.setLimit(500);
        query.findObjects(new FindListener<AudioFile>() {
            @Override
            public void done(List<AudioFile> list, BmobException e) {
                if (!mActive.isActive()){
                    return;
                }
                if (e == null) {
                    // The folder's objectId is passed on because the final delete targets the row
                    // by objectId; position is carried through to onDeleteFolderSuccess.
                    deleteSubFiles(position, folder.getObjectId(), list);
                } else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //查询文件夹中的文件失败，无法删除文件夹
                            mCallback.onDeleteFolderFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    //删除文件夹中的录音文件
    private void deleteSubFiles(final int position, final String objectId, List<AudioFile> list) {
        // Every file found is deleted in a single batch request.
        BmobBatch batch = new BmobBatch();
        //将该文件夹下的文件标记为删除
        List<BmobObject> objects = new ArrayList<BmobObject>();
        objects.addAll(list);
        batch.deleteBatch(objects);
        batch.doBatch(new QueryListListener<BatchResult>() {
            @Override
            public void done(final List<BatchResult> list, BmobException e) {
                if (!mActive.isActive()){
                    return;
                }
                if (e == null) {
                    // A null e only means the batch call itself completed; each entry has its own
                    // success flag. The first failed entry reports its error and returns, so
                    // deleteFolder is not reached.
                    for (BatchResult batchResult : list) {
                        if (!batchResult.isSuccess()) {
                            final BmobException error = batchResult.getError();
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    //删除文件夹中的文件失败
                                    mCallback.onDeleteFolderFailure(new BusinessException(error));
                                }
                            });
                            return;
                        }
                    }
                    //删除文件夹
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

    //删除文件夹
    private void deleteFolder(final int position, String objectId) {
        // A fresh AudioFolder is enough here, because the row to delete is given by objectId.
        AudioFolder folder = new AudioFolder();
        folder.delete(objectId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()){
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null){
                            mCallback.onDeleteFolderSuccess(position);
                        }else{
                            mCallback.onDeleteFolderFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    //请求更新文件夹的名字
    public void requestUpdateFolderName(final int position, String objectId, final String folderName){
        // The network flags are false and false, as for the other non-list operations.
        if (!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted(false, false);
            return;
        }
        // Only the name is set on this new object before the row with objectId is updated.
        AudioFolder folder = new AudioFolder();
        folder.setName(folderName);
        folder.update(objectId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()){
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null){
                            // The new name and the list position go back to the caller, so one
                            // item can be updated without reloading the list.
                            mCallback.onUpdateFolderNameSuccess(position, folderName);
                        }else{
                            mCallback.onUpdateFolderNameFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * 音频文件夹列表回调接口
     */
    public interface AudioFolderCallback {

        /**
         * 当前网络不可用
         * @param isRequestOperate 是否为列表刷新操作
         * @param append 是否为追加操作
         */
        void onNetworkLosted(boolean isRequestOperate, boolean append);

        /**
         * 请求音乐文件夹列表成功
         * @param folders
         * @param isLastPage
         * @param append
         */
        void onRequestFolderSuccess(List<AudioFolder> folders, boolean isLastPage, boolean append);

        /**
         * 当前用户音乐文件夹列表为空
         * @param append
         */
        void onRequestNoFolders(boolean append);

        /**
         * 请求音乐文件夹列表错误
         * @param append
         * @param e
         */
        void onRequestFolderFailure(boolean append, BusinessException e);

        /**
         * 删除音乐文件夹成功
         * @param position
         */
        void onDeleteFolderSuccess(int position);

        /**
         * 删除文件夹失败
         */
        void onDeleteFolderFailure(BusinessException e);

        /**
         * Reports a successful rename with the list position and the name that was sent.
         */
        void onUpdateFolderNameSuccess(int position, String name);

        /**
         * Reports a failed rename, wrapping the backend error.
         */
        void onUpdateFolderNameFailure(BusinessException e);
    }
}
