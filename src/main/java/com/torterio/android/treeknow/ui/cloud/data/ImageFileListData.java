/*
 * Lists the image files in one folder page by page, removes single images from a file record, and
 * shares a file with another user. Paging matches uid and fid, sorts by id in descending order, 20
 * rows at a time, and keeps the last id in mLastId for append requests. Deleting an image rewrites
 * the record's imgs JSON array without the chosen index and updates the row. If no images remain,
 * the row is deleted too, and then the folder's count goes down by one before success is reported.
 * Sharing is a plain HTTP POST through HttpManager instead of a Bmob call.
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
import com.torterio.android.treeknow.ui.cloud.model.ImageFile;
import com.torterio.android.treeknow.ui.cloud.model.ImageFolder;
import com.torterio.android.treeknow.utils.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 图片文件请求对象Data类
 */

public class ImageFileListData extends BaseData {

    //每次加载20条记录
    private final int PAGE_SIZE = 20;

    //回调接口
    private ImageFileCallback mCallback;

    //上下文提供者
    private ActivityFragmentActive mActive;

    //记录图片文件集合最后一条数据的id
    private int mLastId = -1;

    /**
     * Both arguments must be non-null, because requests read mActive's context and call mCallback.
     */
    public ImageFileListData(ImageFileCallback callback, ActivityFragmentActive active){
        mCallback = callback;
        mActive = active;
    }

    /**
     * 请求图片文件列表集合
     * @param fid 文件夹的id
     * @param uid 用户的id
     * @param append  是否为追加操作
     */
    public void requestImageFileList(int fid, int uid, final boolean append) {
        // isRequestOperate is true here, and the append flag is passed through.
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted(true, append);
            return;
        }
        BmobQuery<ImageFile> query = new BmobQuery<ImageFile>();
        // Both the owner and the folder must match; fid is the folder's numeric id.
        query.addWhereEqualTo("uid", uid);
        query.addWhereEqualTo("fid", fid);
        // As in the audio folder list, an append asks only for ids below the last id of the
        // previous page.
        if (append){
            query.addWhereLessThan("id", mLastId);
        }
        // Descending order makes the last element of a page the smallest id, which becomes the
        // next cursor.
        query.order("-id");
        query.setLimit(PAGE_SIZE);
        query.findObjects(new FindListener<ImageFile>() {
            @Override
            public void done(final List<ImageFile> files, final BmobException e) {
                if (!mActive.isActive()){
                    return;
                }
                if (e != null){
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //请求图片文件列表错误
                            mCallback.onRequestImageFileFailure(append, new BusinessException(e));
                        }
                    });
                }else{
                    final int len = files.size();
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty page reports no files; a page shorter than 20 sets
                            // isLastPage. For example, 7 files gives true.
                            if (files == null || len == 0){
                                mCallback.onRequestNoImageFiles(append);
                            }else{
                                // The cursor is updated on the UI thread.
                                mLastId = files.get(len - 1).getId();
                                mCallback.onRequestImageFileSuccess(files, len < PAGE_SIZE, append);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求删除图片文件
     * @param bid       文件夹对象id
     * @param imgFile   文件对象
     * @param imgIndex  图片在文件中的索引
     * @param fileIndex 文件索引
     */
    public void deleteImage(final String bid, final ImageFile imgFile, final int imgIndex, final int fileIndex) {
        if (!AppUtils.isNetworkAvalible(mActive.getContext())){
            mCallback.onNetworkLosted(true, false);
            return;
        }
        try {
            // imgs holds a JSON array string; a string that does not parse lands in the catch
            // block below.
            JSONArray jsonArray = new JSONArray(imgFile.getImgs());
            // With a single element, the list is cleared to an empty string whatever imgIndex is,
            // and the empty value later causes the whole row to be deleted.
            if (jsonArray.length() == 1){
                imgFile.setImgs("");
            }else{
                // Every element except imgIndex is copied. For 3 images with imgIndex 1, elements
                // 0 and 2 remain. An imgIndex outside 0 to length-1 keeps all of them.
                JSONArray array = new JSONArray();
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (i != imgIndex){
                        array.put(jsonArray.get(i));
                    }
                }
                imgFile.setImgs(array.toString());
            }
            // The row is updated by its objectId from this already-modified object.
            imgFile.update(imgFile.getObjectId(), new UpdateListener() {
                @Override
                public void done(final BmobException e) {
                    if (!mActive.isActive()){
                        return;
                    } else if (e == null){
                        // The decision uses the new imgs value: empty means no images are left, so
                        // the row is deleted before the count update; otherwise the count is
                        // updated directly.
                        if (TextUtils.isEmpty(imgFile.getImgs())){
                            deleteImageFile(bid, imgFile, fileIndex);
                        }else{
                            updateFolderCount(imgFile, bid, fileIndex);
                        }
                    }else{
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onRequestDeleteImageFailure(new BusinessException(e));
                            }
                        });
                    }
                }
            });
        } catch (JSONException e) {
            // A parse failure is reported at once on the calling thread, with a BusinessException
            // that has no message.
            e.printStackTrace();
            BusinessException ex = new BusinessException();
            mCallback.onRequestDeleteImageFailure(ex);
        }
    }

    //更新Folder文件计数器数量
    private void updateFolderCount(final ImageFile imgFile, String folderId, final int fileIndex) {
        ImageFolder folder = new ImageFolder();
        // The count is sent as a relative change of -1 to the folder with objectId folderId, not
        // as an absolute value.
        folder.increment("count", -1);
        folder.update(folderId, new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()){
                    return;
                }
                if(e == null){
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //删除图片成功
                            mCallback.onRequestDeleteImageSuccess(imgFile, fileIndex);
                        }
                    });
                }else{
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            //更新Folder的计数器失败
                            mCallback.onRequestDeleteImageFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    //删除图片文件对象
    private void deleteImageFile(final String bid, final ImageFile imgFile, final int fileIndex){
        // The file row is deleted by imgFile's own objectId.
        imgFile.delete(new UpdateListener() {
            @Override
            public void done(final BmobException e) {
                if (!mActive.isActive()){
                    return;
                }
                if (e == null){
                    //更新计数器
                    updateFolderCount(imgFile, bid, fileIndex);
                }else{
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onRequestDeleteImageFailure(new BusinessException(e));
                        }
                    });
                }
            }
        });
    }

    /**
     * 分享一个图片文件
     * @param oid
     * @param toUid
     * @param uid
     */
    public void requestShareImageFile(Integer oid, int toUid, int uid) {
        // oid, uid and to_uid are turned into strings by concatenation, so a null oid is sent as
        // "null".
        HttpRequestEntry entry = new HttpRequestEntry();
        entry.setMethod(HttpRequestEntry.Method.POST);
        entry.addRequestParam("oid", oid + "");
        entry.addRequestParam("uid", uid + "");
        entry.addRequestParam("to_uid", toUid + "");
        entry.addRequestParam("category", "2");
        entry.setUrl("http://server.cloudfiles.example/api/5b92514d1fbba");
        // No offline check happens up front; a lost connection is detected from the HTTP error
        // code in onRequestFailure.
        HttpManager.getInstance(mActive.getContext()).sendHttpRequest(mActive, entry, new HttpConnectCallback() {
            @Override
            public void onRequestOk(HttpResponseEntry response) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallback.onShareImageFileSuccess();
                    }
                });
            }

            @Override
            public void onRequestFailure(final HttpError error) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network error is mapped to onNetworkLosted with both flags false; any
                        // other error's message is copied into a BusinessException.
                        if (error.getErrorCode() == HttpError.NETWORK_ERROR){
                            mCallback.onNetworkLosted(false, false);
                        }else{
                            BusinessException e = new BusinessException();
                            e.setMessage(error.getMessage());
                            mCallback.onShareImageFileFailure(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Receives the results of list, delete and share requests. Most calls arrive through
     * runOnUIThread, but the offline checks and the JSON parse failure call it directly on the
     * caller's thread.
     */
    public interface ImageFileCallback{

        /**
         * 网络连接不可用
         * @param isRequestOperate 是否为请求操作
         * @param append 是否为追加请求
         */
        void onNetworkLosted(boolean isRequestOperate, boolean append);

        /**
         * 请求图片文件成功
         * @param files 图片文件列表
         * @param isLastPage 是否为最后一页数据
         * @param append 是否为附加数据
         */
        void onRequestImageFileSuccess(List<ImageFile> files, boolean isLastPage, boolean append);

        /**
         * 当前用户图片文件列表为空
         * @param append 是否为附加数据
         */
        void onRequestNoImageFiles(boolean append);

        /**
         * 请求图片文件列表错误
         * @param append 是否为附加数据
         */
        void onRequestImageFileFailure(boolean append, BusinessException e);

        /**
         * 请求删除图片文件成功
         * @param imgFile   文件对象
         * @param fileIndex 文件索引
         */
        void onRequestDeleteImageSuccess(ImageFile imgFile, int fileIndex);

        /**
         * 请求删除图片文件错误
         */
        void onRequestDeleteImageFailure(BusinessException e);

        /**
         * 请求分享图片成功
         */
        void onShareImageFileSuccess();

        /**
         * 请求分享图片失败
         */
        void onShareImageFileFailure(BusinessException e);
    }
}
