/*
 * Creates video, audio and image folders for a user on the Bmob backend, each in two steps. A
 * requestCreate method fills a new folder with uid, name, creation time and a count of 0, then
 * saves it. On the UI thread it stores the returned objectId and calls the matching query method,
 * which fetches only the "id" column for that objectId and sets it on the same object. Only then
 * does the type-specific success callback receive the folder. Failures at either step go to the
 * shared onCreateFolderFailure, and results are dropped once mActive reports inactive.
 */
package com.torterio.android.treeknow.ui.cloud.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.torterio.android.treeknow.R;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.cloud.model.AudioFolder;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.ui.cloud.model.VideoFolder;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

/**
 * 文件管理Data对象
 */

public class FileManagerData extends BaseData {

    //上下文提供者
    private ActivityFragmentActive mActive;
    //回调接口
    private FileManagerCallback mCallback;

    /**
     * Both arguments must be non-null, because each request reads mActive's context and calls
     * mCallback.
     */
    public FileManagerData(ActivityFragmentActive active, FileManagerCallback callback) {
        mActive = active;
        mCallback = callback;
    }

    /**
     * 请求创建视频文件夹
     *
     * @param uid  用户的id
     * @param name 文件夹名字
     */
    public void requestCreateVideoFolder(int uid, String name) {
        // When offline, nothing is built or saved; only onNetworkLosted is called.
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }
        // The variable is final because this same instance receives the objectId after the save
        // and the id after the query, and it is the object the caller finally gets.
        final VideoFolder folder = new VideoFolder();
        folder.setUid(uid);
        folder.setName(name);
        // The creation time is the device clock in milliseconds.
        folder.setDatetime(System.currentTimeMillis());
        // A new folder starts empty; ImageFileListData later decrements the count for image
        // folders.
        folder.setCount(0);
        folder.save(new SaveListener<String>() {
            @Override
            public void done(final String objectId, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            // The objectId must be set before the follow-up query, which filters
                            // on it.
                            folder.setObjectId(objectId);
                            /** 文件id和创建时间顺序有关，因此需要根据folder的objectId重新查询folder的id */
                            queryVideoFolderId(folder);
                        } else {
                            // On the video path, a save failure is reported with a localized
                            // message from resources instead of the backend exception.
                            BusinessException ex = new BusinessException();
                            ex.setMessage(mActive.getContext().getString(
                                    R.string.err_create_folder_failure));
                            mCallback.onCreateFolderFailure(ex);
                        }
                    }
                });
            }
        });
    }

    //根据文件夹的objectId，重新查询文件夹的id
    private void queryVideoFolderId(final VideoFolder folder) {
        BmobQuery<VideoFolder> query = new BmobQuery<VideoFolder>();
        // Only the id field is fetched; the limit is 1 because objectId identifies a single row.
        query.addQueryKeys("id");
        query.addWhereEqualTo("objectId", folder.getObjectId());
        query.setLimit(1);
        query.findObjects(new FindListener<VideoFolder>() {
            @Override
            public void done(final List<VideoFolder> folders, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            // The numeric id is what file queries match as fid and what list
                            // paging compares, so the folder goes to the caller only once the id
                            // is set.
                            folder.setId(folders.get(0).getId());
                            mCallback.onCreateVideoFolderSuccess(folder);
                        } else {
                            mCallback.onCreateFolderFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }


    /**
     * 请求创建音频文件夹
     *
     * @param uid  用户的id
     * @param name 文件夹的名字
     */
    public void requestCreateAudioFolder(int uid, String name) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }
        // This follows the same two-step save-then-query flow as the video folder.
        final AudioFolder folder = new AudioFolder();
        folder.setUid(uid);
        folder.setName(name);
        folder.setDatetime(System.currentTimeMillis());
        folder.setCount(0);
        folder.save(new SaveListener<String>() {
            @Override
            public void done(final String objectId, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            folder.setObjectId(objectId);
                            /** 文件id和创建时间顺序有关，因此需要根据folder的objectId重新查询folder的id */
                            queryAudioFolderId(folder);
                        } else {
                            // Unlike the video path, the backend exception is wrapped directly.
                            mCallback.onCreateFolderFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    //根据录音文件夹的objectId，重新查询录音文件夹的id
    private void queryAudioFolderId(final AudioFolder folder) {
        BmobQuery<AudioFolder> query = new BmobQuery<AudioFolder>();
        // Only id is fetched, for the single row whose objectId matches the folder just saved.
        query.addQueryKeys("id");
        query.addWhereEqualTo("objectId", folder.getObjectId());
        query.setLimit(1);
        query.findObjects(new FindListener<AudioFolder>() {
            @Override
            public void done(final List<AudioFolder> folders, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            // The first row's id is copied onto the saved instance before the
                            // callback.
                            folder.setId(folders.get(0).getId());
                            mCallback.onCreateAudioFolderSuccess(folder);
                        } else {
                            mCallback.onCreateFolderFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * 请求创建图片文件夹
     *
     * @param uid  用户的id
     * @param name 文件夹名字
     */
    public void requestCreateImageFolder(int uid, String name) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }
        // This follows the same two-step flow, using ImageFolder.
        final ImageFolder folder = new ImageFolder();
        folder.setUid(uid);
        folder.setName(name);
        folder.setDatetime(System.currentTimeMillis());
        folder.setCount(0);
        folder.save(new SaveListener<String>() {
            @Override
            public void done(final String objectId, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            folder.setObjectId(objectId);
                            /** 文件id和创建时间顺序有关，因此需要根据folder的objectId重新查询folder的id */
                            queryImageFolderId(folder);
                        } else {
                            // The backend exception is wrapped directly, as on the audio path.
                            mCallback.onCreateFolderFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    //根据图片文件夹的objectId，重新查询图片文件夹的id
    private void queryImageFolderId(final ImageFolder folder) {
        BmobQuery<ImageFolder> query = new BmobQuery<ImageFolder>();
        // Only id is fetched, for the single row matching the saved objectId.
        query.addQueryKeys("id");
        query.addWhereEqualTo("objectId", folder.getObjectId());
        query.setLimit(1);
        query.findObjects(new FindListener<ImageFolder>() {
            @Override
            public void done(final List<ImageFolder> folders, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            // The numeric id is set on the saved instance before the image-folder
                            // callback.
                            folder.setId(folders.get(0).getId());
                            mCallback.onCreateImageFolderSuccess(folder);
                        } else {
                            mCallback.onCreateFolderFailure(new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    //云端文件管理回调接口
    public interface FileManagerCallback {

        /**
         * 请求创建视频文件夹成功
         *
         * @param folder 视频文件夹对象
         */
        void onCreateVideoFolderSuccess(VideoFolder folder);

        /**
         * Receives the saved audio folder. Called only after the follow-up id query succeeds,
         * with the numeric id set.
         */
        void onCreateAudioFolderSuccess(AudioFolder folder);

        /**
         * Receives the saved image folder with its numeric id filled in by queryImageFolderId.
         */
        void onCreateImageFolderSuccess(ImageFolder folder);

        /**
         * 请求创建文件夹错误
         */
        void onCreateFolderFailure(BusinessException e);

        /**
         * 网络连接不可用
         */
        void onNetworkLosted();

    }

}
