// Stand-in for the Qiniu upload SDK's UploadManager (com.qiniu.android.storage): uploads the file to the
// cloud stand-in (stubs/server, at the setting "treeknow.server"), which stores it under a new key (or the
// given one) and serves it at /files/<key>. The token is accepted as given. The cancellation signal is
// asked before and during the upload; the completion handler is called on the main thread.
package com.qiniu.android.storage;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import cn.bmob.v3.BmobTransport;

public final class UploadManager {

    private final Configuration mConfig;

    public UploadManager(Configuration config) {
        mConfig = config;
    }

    public void put(String filePath, String key, String token, UpCompletionHandler handler, UploadOptions options) {
        put(new File(filePath), key, token, handler, options);
    }

    public void put(final File file, final String key, String token, final UpCompletionHandler handler,
                    final UploadOptions options) {
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                String storedKey = key;
                ResponseInfo info;
                JSONObject response = null;
                try {
                    com.alibaba.fastjson.JSONObject data = upload(file, key, options);
                    storedKey = data.getString("key");
                    response = new JSONObject();
                    response.put("key", storedKey);
                    response.put("hash", data.getString("hash"));
                    info = new ResponseInfo(200, null);
                } catch (Cancelled c) {
                    info = new ResponseInfo(ResponseInfo.Cancelled, "cancelled by user");
                } catch (IOException e) {
                    info = new ResponseInfo(file.isFile() ? ResponseInfo.NetworkError : ResponseInfo.InvalidFile,
                            e.getMessage() == null ? e.toString() : e.getMessage());
                } catch (JSONException | RuntimeException e) {
                    info = new ResponseInfo(ResponseInfo.NetworkError, "bad response: " + e.getMessage());
                }
                final String k = storedKey;
                final ResponseInfo i = info;
                final JSONObject r = response;
                BmobTransport.main(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(k, i, r);
                    }
                });
            }
        });
    }

    private static final class Cancelled extends Exception {
    }

    private boolean cancelled(UploadOptions options) {
        return options != null && options.cancellationSignal != null && options.cancellationSignal.isCancelled();
    }

    private com.alibaba.fastjson.JSONObject upload(File file, String key, UploadOptions options)
            throws IOException, Cancelled {
        if (cancelled(options)) {
            throw new Cancelled();
        }
        if (!file.isFile()) {
            throw new IOException("file not found: " + file);
        }
        String url = BmobTransport.server() + "/files?name=" + URLEncoder.encode(file.getName(), "UTF-8")
                + (key == null ? "" : "&key=" + URLEncoder.encode(key, "UTF-8"));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(mConfig.connectTimeout * 1000);
            conn.setReadTimeout(mConfig.responseTimeout * 1000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    options != null && options.mimeType != null ? options.mimeType : "application/octet-stream");
            // An empty file is sent here and reports progress 1.0, whereas the SDK refuses a
            // zero-size file with an error.
            long total = file.length();
            conn.setFixedLengthStreamingMode(total);
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            try {
                byte[] buf = new byte[64 * 1024];
                long sent = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (cancelled(options)) {
                        throw new Cancelled();
                    }
                    out.write(buf, 0, n);
                    sent += n;
                    if (options != null && options.progressHandler != null) {
                        options.progressHandler.progress(key, total == 0 ? 1.0 : (double) sent / total);
                    }
                }
            } finally {
                in.close();
            }
            out.close();
            int status = conn.getResponseCode();
            InputStream body = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (body == null) {
                throw new IOException("HTTP " + status);
            }
            com.alibaba.fastjson.JSONObject env = JSON.parseObject(new String(BmobTransport.readAll(body), "UTF-8"));
            if (env.getIntValue("code") != 0) {
                throw new IOException(env.getString("message"));
            }
            return env.getJSONObject("data");
        } finally {
            conn.disconnect();
        }
    }
}
