package com.torterio.android.treeknow.ui.forum.data;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;

import com.torterio.android.treeknow.app.UserManager;
import com.torterio.android.treeknow.exception.BusinessException;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;
import com.torterio.android.treeknow.ui.base.BaseData;
import com.torterio.android.treeknow.ui.forum.model.Article;
import com.torterio.android.treeknow.ui.register.model.User;
import com.torterio.android.treeknow.utils.AppUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class CreateArticleData extends BaseData {

    private static final String QINIU_TOKEN = "YOUR_QINIU_UPLOAD_TOKEN";

    private CreateArtcileCallback mCallback;
    private ActivityFragmentActive mActive;

    private UploadManager mUploadManager;

    /**
     * Number of distinct local images queued by uploadImage; the article is posted once mProgress
     * reaches it.
     */
    private int mCount;
    private int mProgress;
    private Map<String, String> mCache;
    /**
     * Volatile because completion handlers write it while the SDK polls it through the
     * UpCancellationSignal during uploads.
     */
    private volatile boolean isCancelled = false;

    public CreateArticleData(CreateArtcileCallback callback, ActivityFragmentActive activity) {
        this.mCallback = callback;
        this.mActive = activity;
        mCache = new HashMap<>();
        // Files up to 1 MiB (putThreshhold) go up in a single request, and larger ones in 512 KiB
        // chunks; timeouts are in seconds, with 10 to connect and 60 to wait for a response.
        Configuration config = new Configuration.Builder()
                .chunkSize(512 * 1024)
                .putThreshhold(1024 * 1024)
                .connectTimeout(10)
                .useHttps(true)
                .responseTimeout(60)
                .zone(FixedZone.zone1)
                .build();
        mUploadManager = new UploadManager(config);
    }

    /**
     * cover is a local file path and content is HTML. isCancelled is cleared first so that a
     * failed earlier request does not abort this one. onNetworkLosted is called directly on the
     * caller's thread, before any upload starts.
     */
    public void requestPostArticle(final String title, final String cover, final String content) {
        isCancelled = false;
        if (!AppUtils.isNetworkAvalible(mActive.getContext())) {
            mCallback.onNetworkLosted();
            return;
        }
        // No UploadOptions are passed, so the cover upload is not tied to isCancelled; the stored
        // name is read back from the response's key field.
        mUploadManager.put(cover, null, QINIU_TOKEN, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                // Files under the app's external cache directory are deleted once their upload
                // ends, whether it succeeded or not; files elsewhere are kept.
                if (cover.startsWith(mActive.getContext().getExternalCacheDir().getAbsolutePath())) {
                    File coverFile = new File(cover);
                    coverFile.delete();
                }
                // If the screen is no longer active, the flag is set and the chain stops without
                // any callback.
                if (!mActive.isActive()) {
                    isCancelled = true;
                    return;
                }
                if (info.isOK()) {
                    try {
                        // The public URL is the fixed base address followed by the returned key.
                        // The image uploads start only after the cover succeeds.
                        final String coverUrl = "http://files.example/" + res.getString("key");
                        uploadImage(title, coverUrl, content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                BusinessException exception =
                                        new BusinessException();
                                exception.setMessage(e.getMessage());
                                mCallback.onRequestFailure(exception);
                            }
                        });
                    }
                } else {
                    // On an upload failure the SDK's error text becomes the exception message
                    // shown to the caller.
                    runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            BusinessException exception =
                                    new BusinessException();
                            exception.setMessage(info.error);
                            mCallback.onRequestFailure(exception);
                        }
                    });
                }
            }
        }, null);
    }

    private void uploadImage(String title, String coverUrl, String content) {
        Document document = Jsoup.parse(content);
        Elements elements = document.getElementsByTag("img");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String localPath = element.attr("src");
            if (localPath.startsWith("file://")) {
                mCache.put(localPath, null);
            }
        }
        mCount = mCache.size();
        // With no local images the article is posted at once, and the loop below then has nothing
        // to iterate.
        if (mCount == 0) {
            beforePostArticle(title, coverUrl, content);
        }
        mProgress = 0;
        // Handlers put URLs under keys that already exist, which replaces values without
        // structurally changing the map being iterated here.
        for (final String filepath : mCache.keySet()) {
            // substring(7) strips the "file://" prefix
            mUploadManager.put(filepath.substring(7), null, QINIU_TOKEN, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject res) {
                    // The path without its seven-character prefix is the same one that was
                    // uploaded, so temporary copies are removed just as for the cover.
                    if (filepath.substring(7).startsWith(mActive.getContext().getExternalCacheDir().getAbsolutePath())) {
                        File coverFile = new File(filepath.substring(7));
                        coverFile.delete();
                    }
                    if (!mActive.isActive()) {
                        isCancelled = true;
                        return;
                    }
                    // After another upload has failed, later completions return silently instead
                    // of reporting again or posting.
                    if (isCancelled) {
                        return;
                    }
                    if (info.isOK()) {
                        try {
                            // The counter rises before the key is parsed; a parse failure still
                            // takes the failure path and resets the state.
                            ++mProgress;

                            String url = "http://files.example/" + res.getString("key");
                            mCache.put(filepath, url);
                            // Example: with mCount 2, the first success leaves mProgress at 1 and
                            // waits, and the second makes it 2 and posts.
                            if (mProgress >= mCount) {
                                beforePostArticle(title, coverUrl, content);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Setting the flag also makes the cancellation signal abort uploads
                            // still in progress.
                            isCancelled = true;
                            runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    BusinessException exception =
                                            new BusinessException();
                                    exception.setMessage(e.getMessage());
                                    mCallback.onRequestFailure(exception);
                                }
                            });
                            // Clears the counters and the map so the next request starts fresh.
                            onFinished();
                        }
                    } else {
                        // The exception is created here, but its message is filled in only when
                        // the runnable runs on the UI thread.
                        final BusinessException exception =
                                new BusinessException();
                        runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                exception.setMessage(info.error);
                                mCallback.onRequestFailure(exception);
                            }
                        });
                        onFinished();
                        isCancelled = true;
                    }
                }
            }, new UploadOptions(null, null, false, null, new UpCancellationSignal() {
                // The SDK polls this during the transfer; returning true aborts the upload.
                @Override
                public boolean isCancelled() {
                    return isCancelled;
                }
            }));
        }
    }

    private void beforePostArticle(String title, String coverUrl, String content) {
        Document document = Jsoup.parse(content);
        Elements elements = document.getElementsByTag("img");
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            String localPath = element.attr("src");
            if (localPath.startsWith("file://")) {
                String url = mCache.get(localPath);
                element.attr("src", url);
            }
        }
        postArticle(title, coverUrl, document.html());
        // The state is cleared as soon as the save is started; postArticle does not read mCache,
        // so clearing it before the save completes is harmless.
        onFinished();
    }

    /**
     * Builds the article from the logged-in user's profile, with a timestamp in milliseconds. A
     * successful save supplies the objectId, which queryId uses to fetch the numeric id.
     */
    private void postArticle(final String title, final String cover, final String content) {
        if (!mActive.isActive()) {
            return;
        }
        User user = UserManager.getInstance(mActive.getContext()).getUser();

        final Article article = new Article();
        article.setAnchor_head(user.getHeadimg());
        article.setAnchor_id(user.getId());
        article.setAnchor_name(user.getNickname());
        article.setCover(cover);
        article.setDatetime(System.currentTimeMillis());
        article.setTitle(title);
        article.setContent(content);

        article.save(new SaveListener<String>() {
            @Override
            public void done(final String objectId, final BmobException e) {
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Activity is checked again on the UI thread, because the screen may have
                        // gone while the save was in flight.
                        if (!mActive.isActive()) {
                            return;
                        }
                        if (e == null) {
                            article.setObjectId(objectId);
                            queryId(article);
                        } else {
                            mCallback.onRequestFailure(
                                    new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * Asks for only the id column of the single row with this objectId, copies that id into the
     * article, and only then reports success; the first list element is read without a size check.
     */
    private void queryId(final Article article) {
        BmobQuery<Article> bmobQuery = new BmobQuery<>();
        bmobQuery.addQueryKeys("id");
        bmobQuery.addWhereEqualTo("objectId", article.getObjectId());
        bmobQuery.setLimit(1);
        bmobQuery.findObjects(new FindListener<Article>() {
            @Override
            public void done(final List<Article> list, final BmobException e) {
                if (!mActive.isActive()) {
                    return;
                }
                runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            article.setId(list.get(0).getId());
                            mCallback.onRequestSuccess(article);
                        } else {
                            mCallback.onRequestFailure(
                                    new BusinessException(e));
                        }
                    }
                });
            }
        });
    }

    /**
     * isCancelled is left as is; requestPostArticle clears it at the start of the next request.
     */
    private void onFinished() {
        mCount = 0;
        mProgress = 0;
        mCache.clear();
    }

    /**
     * onRequestSuccess receives the article with both its objectId and its numeric id set.
     */
    public interface CreateArtcileCallback {
        void onRequestSuccess(Article article);
        void onRequestFailure(BusinessException e);
        void onNetworkLosted();
    }
}
