/*
 * Sends form-encoded GET or POST requests on a pool of worker threads and turns the server's JSON
 * envelope into an HttpResponseEntry or an HttpError. A request goes through execute (URL rewrite,
 * parameter encoding, connection, UTF-8 body) and then parse (envelope check, business code,
 * conversion of data and extra), and the outcome reaches the callback on the worker thread. Failed
 * connections, non-200 statuses, unreadable JSON and nonzero codes each become an HttpError with
 * their own code.
 */
package com.torterio.android.treeknow.http;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torterio.android.treeknow.http.error.HttpError;
import com.torterio.android.treeknow.ui.base.ActivityFragmentActive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's HTTP layer. Sends a request off the UI thread and reads the server's answer, the envelope
 * {code, message, data, extra} (code 0 = success), into the requested data and extra types with
 * fastjson. When the system property "treeknow.server" is set, the scheme and host of every URL are
 * replaced by it. Callbacks arrive on the worker thread, and only while the screen is active.
 */
public class HttpManager {

    public static final String SERVER_PROPERTY = "treeknow.server";

    private static HttpManager sInstance;

    /**
     * Four threads shared by every request; further requests wait in the executor's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(4);

    private HttpManager() {
    }

    /**
     * The context is not used; one instance serves the whole process.
     */
    public static synchronized HttpManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpManager();
        }
        return sInstance;
    }

    /** The URL with its scheme and host replaced by the setting "treeknow.server", when it is set. */
    public static String resolveUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (url == null || server == null || server.trim().isEmpty()) {
            return url;
        }
        server = server.trim();
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        // The search starts after "://" so the scheme's own slashes are not taken for the path.
        int path = url.indexOf('/', scheme + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    public void sendHttpRequest(ActivityFragmentActive active, HttpRequestEntry entry,
                                HttpConnectCallback callback) {
        sendHttpRequest(active, entry, null, null, callback);
    }

    public void sendHttpRequest(ActivityFragmentActive active, HttpRequestEntry entry, Class<?> dataType,
                                HttpConnectCallback callback) {
        sendHttpRequest(active, entry, dataType, null, callback);
    }

    public void sendHttpRequest(final ActivityFragmentActive active, final HttpRequestEntry entry,
                                final Class<?> dataType, final Class<?> extraType,
                                final HttpConnectCallback callback) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpResponseEntry response = null;
                HttpError error = null;
                try {
                    response = parse(execute(entry), dataType, extraType);
                } catch (HttpError e) {
                    error = e;
                }
                // The check runs after the request, so a screen closed meanwhile gets no callback
                // at all, neither success nor failure; a null active always gets one.
                if (active != null && !active.isActive()) {
                    return;
                }
                if (error == null) {
                    callback.onRequestOk(response);
                } else {
                    callback.onRequestFailure(error);
                }
            }
        });
    }

    private String execute(HttpRequestEntry entry) throws HttpError {
        String query = encode(entry.getRequestParams());
        boolean post = entry.getMethod() == HttpRequestEntry.Method.POST;
        String url = resolveUrl(entry.getUrl());
        // GET parameters join the URL, after & when it already has a query, after ? otherwise.
        if (!post && !query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                // POST sends the same encoded string as the body, with a fixed length so it is not
                // sent chunked.
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            // Any status but 200 fails here, so 201 or 204 count as SERVER_ERROR too, with the
            // status in the message.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpError(HttpError.SERVER_ERROR, "服务器错误(" + status + ")");
            }
            return read(conn.getInputStream());
        } catch (IOException e) {
            // Every IOException, timeouts of the 10 s connect and 30 s read included, becomes
            // NETWORK_ERROR; the cause is not kept.
            throw new HttpError(HttpError.NETWORK_ERROR, "网络连接失败，请检查网络");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static HttpResponseEntry parse(String body, Class<?> dataType, Class<?> extraType) throws HttpError {
        JSONObject envelope;
        try {
            envelope = JSON.parseObject(body);
        } catch (RuntimeException e) {
            envelope = null;
        }
        if (envelope == null) {
            throw new HttpError(HttpError.PARSE_ERROR, "数据解析失败");
        }
        int code = envelope.getIntValue("code");
        Object extra = envelope.get("extra");
        if (code != 0) {
            // A nonzero code is the server's business error: its code and message go into
            // HttpError as sent, with extra written back to JSON text.
            throw new HttpError(code, envelope.getString("message"), extra == null ? null : JSON.toJSONString(extra));
        }
        try {
            return new HttpResponseEntry(convert(envelope.get("data"), dataType), convert(extra, extraType));
        } catch (RuntimeException e) {
            throw new HttpError(HttpError.PARSE_ERROR, "数据解析失败");
        }
    }

    private static Object convert(Object node, Class<?> type) {
        // Without a requested type the raw fastjson node comes back, so callers of the shorter
        // overloads get JSONObject, JSONArray or plain values.
        if (node == null || type == null) {
            return node;
        }
        if (node instanceof JSONArray) {
            // An array becomes a List of the type, which is why getData may hold a list.
            return ((JSONArray) node).toJavaList(type);
        }
        return JSON.parseObject(JSON.toJSONString(node), type);
    }

    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values are URL-encoded as UTF-8 in the map's order; a null value is
                // sent empty, so {a=1, b=null} gives "a=1&b=".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // The whole body is decoded at once, so a UTF-8 character split across two buffers stays
        // intact.
        return out.toString("UTF-8");
    }
}
