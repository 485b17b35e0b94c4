// Part of the Bmob SDK stand-in (cn.bmob.v3), not a class of the real SDK: the HTTP transport to the
// project's cloud stand-in (stubs/server) at the system property "treeknow.server", the worker
// threads and the hand-back of callbacks to the main thread.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.bmob.v3.exception.BmobException;

public final class BmobTransport {

    public static final String DEFAULT_SERVER = "http://127.0.0.1:8765";
    /** Bmob's code for "network not available". */
    public static final int ERROR_NETWORK = 9016;

    private static final ExecutorService sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "bmob-stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    private BmobTransport() {
    }

    public static String server() {
        String s = System.getProperty("treeknow.server");
        if (s == null || s.trim().isEmpty()) {
            s = DEFAULT_SERVER;
        }
        s = s.trim();
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /** The URL with its scheme and host (and port) replaced by the setting. */
    public static String resolve(String url) {
        if (url == null) {
            return null;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int path = url.indexOf('/', scheme + 3);
        return server() + (path < 0 ? "" : url.substring(path));
    }

    public static void background(Runnable r) {
        sExecutor.execute(r);
    }

    public static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A JSON request to the stand-in; returns the envelope's data (JSONObject, JSONArray, value or null). */
    public static Object call(String method, String path, Object body) throws BmobException {
        byte[] bytes = body == null ? null : JSON.toJSONString(body).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return envelope(request(method, server() + path, bytes, "application/json; charset=utf-8"));
    }

    public static Object envelope(byte[] response) throws BmobException {
        JSONObject env;
        try {
            env = JSON.parseObject(new String(response, java.nio.charset.StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new BmobException(9015, "bad response: " + e.getMessage());
        }
        int code = env.getIntValue("code");
        if (code != 0) {
            throw new BmobException(code, env.getString("message"));
        }
        return env.get("data");
    }

    /** Raw HTTP: returns the body of a 2xx/4xx/5xx answer; a failure to connect is a network error. */
    public static byte[] request(String method, String url, byte[] body, String contentType) throws BmobException {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            if (status >= 400 && data.length == 0) {
                throw new BmobException(status, "HTTP " + status);
            }
            return data;
        } catch (IOException e) {
            throw new BmobException(ERROR_NETWORK, "The network is not available,please check your network!");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
