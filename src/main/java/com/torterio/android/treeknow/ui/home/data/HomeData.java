/*
 * Finds, downloads and installs the spirit skin package, and reports each outcome to a
 * HomeDataCallback through runOnUIThread. checkSpiritSkinFiles parses the config.json already in
 * the spirit_skin external folder on a background daemon thread. requestUpdateSpiritSkinPackage
 * asks Bmob for one SpiritSkin record; when its version_code is above the version stored in
 * AppPref, it clears the folder, downloads the zip, unzips it and parses the result again. The
 * stored version only moves forward after a successful parse, so a failed install keeps the older
 * number and a later request tries again.
 */
package com.torterio.android.treeknow.ui.home.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.alibaba.fastjson.JSON;
import com.torterio.android.treeknow.prefs.AppPref;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.home.model.SpiritSkin;
import com.torterio.android.treeknow.ui.home.model.SpiritSkinFile;
import com.torterio.android.treeknow.ui.home.utils.SpiritSkinManager;
import com.torterio.android.treeknow.utils.MediaUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class HomeData extends BaseData {

    /**
     * Subfolder of the app's external files directory that loadSpiritSkins reads; it is also the
     * folder wiped before a newer package is downloaded.
     */
    private final String CACHE_DIR = "spirit_skin";

    private ActivityFragmentActive mActive;
    private HomeDataCallback mCallbck;
    /**
     * Persists the installed package version, with -1 meaning no package.
     */
    private AppPref mPref;

    public HomeData(HomeDataCallback callback, ActivityFragmentActive mActive){
        this.mCallbck = callback;
        this.mActive = mActive;
        mPref = new AppPref(mActive.getContext());
    }

    /**
     * loadSpiritSkins reads and parses files, so it runs off the main thread; the daemon flag
     * keeps this thread from holding the process open. Exactly one of onSpiritSkinsExists or
     * onSpiritSkinsNotExists is posted.
     */
    public void checkSpiritSkinFiles(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isLoaded = loadSpiritSkins();
                if (isLoaded) runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallbck.onSpiritSkinsExists();
                    }
                });
                else{
                    // 设置 -1 为没有Spirit Skin包
                    mPref.setSpiritSkinVersion(-1);
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallbck.onSpiritSkinsNotExists();
                        }
                    });

                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * Queries at most one SpiritSkin record. Example: stored version 2 and remote version_code 3
     * deletes the cache, posts onDownloadSpiritSkinStart and starts the download; a remote version
     * of 2 or lower reports nothing. isInit only decides whether a query error or empty result is
     * reported as onDownloadFailure.
     */
    public void requestUpdateSpiritSkinPackage(final boolean isInit){
        BmobQuery<SpiritSkin> query = new BmobQuery<SpiritSkin>();
        query.setLimit(1);
        query.findObjects(new FindListener<SpiritSkin>() {
            @Override
            public void done(List<SpiritSkin> list, BmobException e) {
                // A query error and an empty result are handled the same way.
                if (e == null && list.size() > 0){
                    int localVersion = mPref.getSpiritSkinVersion();
                    SpiritSkin remoteSkinPackage = list.get(0);
                    // The comparison is strict, so equal versions skip the download; a stored -1
                    // lets any remote version of 0 or more through.
                    if (remoteSkinPackage.version_code.intValue() >  localVersion){
                        // Old skin files are removed before the download begins, so a failed
                        // download leaves no local skins until a later install succeeds.
                        MediaUtils.deleteFile(mActive.getContext().getExternalFilesDir(CACHE_DIR));
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallbck.onDownloadSpiritSkinStart();
                            }
                        });
                        downloadPackage(remoteSkinPackage.version_code, remoteSkinPackage.skin_package);
                    }
                }else{
                    if (isInit){
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                mCallbck.onDownloadFailure();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Downloads into a fixed spirit_skin.zip in the external files root. On success it unzips the
     * file and deletes the zip; on failure it posts onDownloadFailure. Each progress value is
     * forwarded to the callback.
     */
    private void downloadPackage(final int version, BmobFile skinFile){
        final File saveFile = new File(mActive.getContext().getExternalFilesDir(null), "spirit_skin.zip");
        skinFile.download(saveFile, new DownloadFileListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void done(String s, BmobException e) {
                if (e == null){
                    // loadSpiritSkins afterwards reads the spirit_skin subfolder of this
                    // directory, so the install only succeeds if the archive's entries land there.
                    File destDir = mActive.getContext().getExternalFilesDir(".");
                    unzipSpiritSkinPackage(version, saveFile.getAbsolutePath(), destDir.getAbsolutePath());
                    // The zip is deleted whatever unzipSpiritSkinPackage reported.
                    saveFile.delete();
                }else {
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mCallbck.onDownloadFailure();
                        }
                    });
                }
            }

            @Override
            public void onProgress(final Integer integer, long l) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallbck.onUpdateDownloadProgress(integer);
                    }
                });
            }
        });
    }

    /**
     * Unzips, then reloads the skins. The version is saved to AppPref only when both steps
     * succeed, and a failure in either step posts onDownloadFailure. It runs on the calling
     * thread, and only the callbacks are posted.
     */
    public void unzipSpiritSkinPackage(final int version, String zippedFilePath, String apathToUnzipped){
        if (MediaUtils.unzip(zippedFilePath, apathToUnzipped)){
            boolean isZippedLoaded = loadSpiritSkins();
            if (isZippedLoaded){
                mPref.setSpiritSkinVersion(version);
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallbck.onDownloadSuccess();
                    }
                });
            }else{
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mCallbck.onDownloadFailure();
                    }
                });
            }
        }else{
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mCallbck.onDownloadFailure();
                }
            });
        }
    }

    /**
     * Returns true only when the spirit_skin folder exists and is non-empty and its config.json
     * parses into a list. Each entry's file path is taken relative to that folder and made
     * absolute before the list goes to SpiritSkinManager. For example, entry file a.png becomes
     * the absolute path of spirit_skin/a.png.
     */
    private boolean loadSpiritSkins(){
        File root = mActive.getContext().getExternalFilesDir(CACHE_DIR);
        if (root == null || !root.exists()) return false;
        else if(root.list().length == 0) return false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(root, "config.json"))));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            // Lines are joined without separators, which does not affect JSON parsing.
            while ((line = reader.readLine()) != null)
                buffer.append(line);

            List<SpiritSkinFile> spiritSkinFiles = JSON.parseArray(buffer.toString(), SpiritSkinFile.class);
            if (spiritSkinFiles == null) return false;
            for (SpiritSkinFile skin : spiritSkinFiles){
                skin.setFile( new File(root, skin.getFile()).getAbsolutePath() );
            }
            // Skins are handed to SpiritSkinManager only after every path has been rewritten.
            SpiritSkinManager.getInstance(mActive.getContext()).setSpiritSkins(spiritSkinFiles);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }finally {
            if (reader != null)
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * HomeData invokes every method here through runOnUIThread.
     */
    public interface HomeDataCallback{
        void onSpiritSkinsExists();
        void onSpiritSkinsNotExists();
        void onUpdateDownloadProgress(int progress);
        void onDownloadSuccess();
        void onDownloadFailure();
        void onDownloadSpiritSkinStart();
    }

}
