/*
 * Loads pictures for an ImageView on a shared three-thread pool and keeps the decoded bitmaps in
 * one process-wide LRU cache, keyed by the URL string. setImageUrl answers from the cache when it
 * can. Otherwise it shows the default image and queues load(), which reads the bytes from a file
 * or over HTTP, decodes them at a reduced size, and returns null on any failure. The result is
 * posted to the main thread and applied only if mUrl still holds the same URL. A failed load is
 * not cached, so the next call for that URL tries again.
 */
package com.torterio.android.treeknow.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.LruCache;

import com.torterio.android.treeknow.http.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An ImageView that shows a picture from a URL, loaded off the main thread. A path starting with
 * "/" or "file://" is read from the disk; anything else is fetched over HTTP from
 * {@link HttpManager#resolveUrl(String)}. The view remembers the last URL it was given, so a
 * recycled view shows only the picture of its latest URL.
 */
public class NetworkImageView extends AppCompatImageView {

    /**
     * At most three loads run at once; any further ones wait in the pool's queue.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
    /**
     * Bitmaps are handed back through this handler, because views may only be changed on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The budget is 16 MiB counted in bitmap bytes, not in entries, and the least recently used
     * pictures are evicted first.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** Largest side a picture is decoded to. */
    private static final int MAX_SIDE = 1080;

    /** Shown when the URL is empty, while it loads and when it fails; 0 = nothing. */
    int mDefaultImageResId;
    /**
     * Holds the latest URL asked for, or null after an empty one. The posted result checks it so
     * that a stale load does not overwrite a newer picture.
     */
    private String mUrl;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setImageUrl(final String url) {
        // A null or empty URL clears mUrl, so any load still running for the old URL is ignored
        // when it finishes.
        if (TextUtils.isEmpty(url)) {
            mUrl = null;
            showDefaultImage();
            return;
        }
        mUrl = url;
        Bitmap cached = CACHE.get(url);
        if (cached != null) {
            setImageBitmap(cached);
            return;
        }
        // The default image covers the view until the load returns, so a recycled view does not
        // keep showing its previous picture.
        showDefaultImage();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap != null) {
                    // The bitmap is cached even if the view has moved on, so a later request for
                    // the same URL is served at once.
                    CACHE.put(url, bitmap);
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later setImageUrl has taken over this view.
                        if (!url.equals(mUrl)) {
                            return;
                        }
                        // On failure the default image simply stays.
                        if (bitmap != null) {
                            setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    void showDefaultImage() {
        if (mDefaultImageResId != 0) {
            setImageResource(mDefaultImageResId);
        } else {
            setImageDrawable(null);
        }
    }

    private static Bitmap load(String url) {
        try {
            byte[] bytes;
            if (url.startsWith("/") || url.startsWith("file://")) {
                String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
                bytes = readAll(new FileInputStream(path));
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(HttpManager.resolveUrl(url)).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                try {
                    // Any status other than 200 counts as a failure and returns no bitmap.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    bytes = readAll(connection.getInputStream());
                } finally {
                    // Disconnects even when reading the body throws.
                    connection.disconnect();
                }
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass reads only the width and height; no pixels are allocated.
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            int sample = 1;
            // The sample size doubles while halving once more would still leave the long side at
            // 1080 or more. For a 4000x3000 picture, 4000/2 = 2000 gives 2 and 4000/4 = 1000
            // stops, so it decodes at 2000x1500. Pictures up to 2159 px keep sample 1.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads until read returns -1 at the end of the stream; the loop also stops if a read
            // returns 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}
