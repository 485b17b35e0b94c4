// The cloud stand-in: replaces the app's cloud (Bmob tables, Bmob SMS, Bmob/Qiniu file storage and the
// app's own HTTP API) with a small in-memory server on the JDK's com.sun.net.httpserver.
// Start: java -cp <test class path> stubserver.CloudServer http://127.0.0.1:8765
// (the README's command: mvn -q test-compile exec:exec@server). Every JSON answer is the envelope
// {code, message, data, extra}, code 0 = success.
//   /1/classes/<Table>[/<objectId>]  POST insert, GET one, PUT update (increments), DELETE
//   /1/query/<Table>                 POST {where, order, limit, keys}
//   /1/batch                         POST {requests: [{method, path, body}]}
//   /1/rows/<Table>                  GET every row (for tests)
//   /1/requestSmsCode, /1/verifySmsCode, /1/smsOutbox?phone=
//   /files?name=<file name>[&key=]   POST the bytes -> {key, hash, url}; GET /files/<key> or /<key>
//   /api/<id>                        the app's own API, registered by each area below
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class CloudServer {

    /** Bmob's code for a wrong or used SMS code. */
    static final int SMS_CODE_ERROR = 207;
    static final long SMS_CODE_LIFETIME_MS = 10 * 60 * 1000;

    public final Store store = new Store();

    private final String mBaseUrl;
    private final HttpServer mServer;
    private final BmobTables mTables = new BmobTables(store);
    private final Map<String, ApiHandler> mApis = new HashMap<>();
    private final List<JSONObject> mOutbox = new ArrayList<>();
    private final Map<String, StoredFile> mFiles = new HashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mSmsId;

    private static final class StoredFile {
        final String name;
        final byte[] bytes;

        StoredFile(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    public CloudServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
        int port = uri.getPort() < 0 ? 80 : uri.getPort();
        mServer = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 50);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        });
        // the app's own API: one registration line per area (stubs/server/src/stubserver/<Area>Api.java)
        FileShareApi.register(this);
        HomeApi.register(this);
        FamilyApi.register(this);
    }

    /** Registers the handler of the app API endpoint /api/<id>. */
    public void api(String id, ApiHandler handler) {
        synchronized (mApis) {
            mApis.put(id, handler);
        }
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public void start() {
        mServer.start();
        System.out.println("[cloud] listening at " + mBaseUrl);
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        String url = args.length > 0 ? args[0] : System.getProperty("treeknow.server", "http://127.0.0.1:8765");
        new CloudServer(url).start();
    }

    // ---- routing ----

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        try {
            if (path.startsWith("/api/")) {
                apiCall(ex, path.substring("/api/".length()));
            } else if (path.startsWith("/1/")) {
                bmob(ex, method, path.substring("/1/".length()));
            } else if (path.equals("/files") && "POST".equals(method)) {
                Map<String, String> q = params(ex.getRequestURI().getRawQuery());
                reply(ex, 0, "ok", upload(q.get("name"), q.get("key"), read(ex.getRequestBody())), null);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                serveFile(ex, path.startsWith("/files/") ? path.substring("/files/".length()) : path.substring(1));
            } else {
                throw new CloudError(404, "no such path " + path);
            }
        } catch (CloudError e) {
            // A failure still goes out with HTTP status 200 and its code only in the envelope;
            // Bmob itself answers a failed request with a 4xx status and a {code, error} body.
            reply(ex, e.code, e.getMessage(), null, null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, -1, "server error: " + e, null, null);
        } finally {
            ex.close();
        }
    }

    private void bmob(HttpExchange ex, String method, String path) throws IOException {
        if (path.startsWith("classes/")) {
            byte[] body = read(ex.getRequestBody());
            reply(ex, 0, "ok", mTables.classes(method, decode(path.substring("classes/".length())), json(body)), null);
        } else if (path.startsWith("query/")) {
            reply(ex, 0, "ok", mTables.query(decode(path.substring("query/".length())), json(read(ex.getRequestBody()))), null);
        } else if (path.equals("batch")) {
            reply(ex, 0, "ok", mTables.batch(json(read(ex.getRequestBody()))), null);
        } else if (path.startsWith("rows/")) {
            synchronized (store) {
                reply(ex, 0, "ok", new ArrayList<>(store.rows(decode(path.substring("rows/".length())))), null);
            }
        } else if (path.equals("requestSmsCode")) {
            reply(ex, 0, "ok", requestSmsCode(json(read(ex.getRequestBody()))), null);
        } else if (path.equals("verifySmsCode")) {
            verifySmsCode(json(read(ex.getRequestBody())));
            reply(ex, 0, "ok", null, null);
        } else if (path.equals("smsOutbox")) {
            String phone = params(ex.getRequestURI().getRawQuery()).get("phone");
            JSONArray sent = new JSONArray();
            synchronized (mOutbox) {
                for (JSONObject sms : mOutbox) {
                    if (phone == null || phone.equals(sms.getString("phone"))) {
                        sent.add(sms);
                    }
                }
            }
            reply(ex, 0, "ok", sent, null);
        } else {
            throw new CloudError(404, "no such path /1/" + path);
        }
    }

    private void apiCall(HttpExchange ex, String id) throws IOException {
        ApiHandler handler;
        synchronized (mApis) {
            handler = mApis.get(id);
        }
        if (handler == null) {
            throw new CloudError(404, "no such api " + id);
        }
        Map<String, String> params = params(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            params.putAll(params(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        ApiReply r = handler.handle(params);
        reply(ex, r.code, r.message, r.data, r.extra);
    }

    // ---- SMS ----

    private JSONObject requestSmsCode(JSONObject body) {
        String phone = body.getString("mobilePhoneNumber");
        if (phone == null || !phone.matches("\\+?[0-9]{5,20}")) {
            throw new CloudError(10010, "mobilePhoneNumber is invalid.");
        }
        JSONObject sms = new JSONObject(true);
        synchronized (mOutbox) {
            sms.put("smsId", ++mSmsId);
            sms.put("phone", phone);
            // No SMS is sent: the code is kept in the outbox and printed, and tests read it back
            // from /1/smsOutbox.
            sms.put("code", String.format("%06d", mRandom.nextInt(1000000)));
            sms.put("template", body.getString("template"));
            sms.put("time", System.currentTimeMillis());
            sms.put("used", false);
            mOutbox.add(sms);
        }
        System.out.println("[cloud] SMS to " + phone + ": code " + sms.getString("code"));
        JSONObject r = new JSONObject();
        r.put("smsId", sms.getIntValue("smsId"));
        return r;
    }

    private void verifySmsCode(JSONObject body) {
        String phone = body.getString("mobilePhoneNumber");
        String code = body.getString("smsCode");
        synchronized (mOutbox) {
            for (int i = mOutbox.size() - 1; i >= 0; i--) {
                JSONObject sms = mOutbox.get(i);
                if (sms.getString("phone").equals(phone) && sms.getString("code").equals(code)
                        && !sms.getBooleanValue("used")
                        && System.currentTimeMillis() - sms.getLongValue("time") < SMS_CODE_LIFETIME_MS) {
                    sms.put("used", true);
                    return;
                }
            }
        }
        throw new CloudError(SMS_CODE_ERROR, "验证码错误");
    }

    // ---- files ----

    private JSONObject upload(String name, String key, byte[] bytes) {
        if (key == null || key.isEmpty()) {
            key = UUID.randomUUID().toString().replace("-", "");
        }
        synchronized (mFiles) {
            // An upload under a key that is already stored silently replaces it; Qiniu by default
            // refuses an existing key unless the upload policy allows overwriting.
            mFiles.put(key, new StoredFile(name == null ? key : name, bytes));
        }
        JSONObject r = new JSONObject(true);
        r.put("key", key);
        // This hash is the MD5 of the bytes, not Qiniu's etag hash, so it won't match a hash
        // computed by Qiniu's rules.
        r.put("hash", md5(bytes));
        r.put("url", mBaseUrl + "/files/" + key);
        return r;
    }

    private void serveFile(HttpExchange ex, String rawKey) throws IOException {
        StoredFile f;
        synchronized (mFiles) {
            f = mFiles.get(decode(rawKey));
        }
        if (f == null) {
            byte[] msg = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, msg.length);
            ex.getResponseBody().write(msg);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.name);
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, f.bytes.length == 0 ? -1 : f.bytes.length);
        ex.getResponseBody().write(f.bytes);
    }

    // ---- plumbing ----

    private static void reply(HttpExchange ex, int code, String message, Object data, Object extra)
            throws IOException {
        Map<String, Object> env = new LinkedHashMap<>();
        env.put("code", code);
        env.put("message", message);
        env.put("data", data);
        env.put("extra", extra);
        byte[] bytes = JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect,
                SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
    }

    private static JSONObject json(byte[] body) {
        if (body.length == 0) {
            return new JSONObject();
        }
        try {
            return JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            throw new CloudError(400, "bad JSON: " + e.getMessage());
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
