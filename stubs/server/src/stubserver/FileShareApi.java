/*
 * Part of the cloud stand-in (stubs/server): the app's file-share endpoint, which the app's cloud
 * served at /api/5b92514d1fbba.
 *
 * POST /api/5b92514d1fbba  oid (file id), uid (sender), to_uid (receiver), category (1 audio, 2 image,
 * 3 video). It reads the shared file's row (table AudioFile, ImageFile or VideoFile by category, the
 * row whose id is oid and whose uid is the sender) and stores one tree-hole message for to_uid:
 *
 *   table "TreeHoleMessage", columns:
 *     id          int, assigned by the store (1, 2, 3...), the list pages and sorts by it
 *     oid         int, the shared file's id (in the table of its category)
 *     to_uid      int, the receiver
 *     uid         int, the sender
 *     uname       String, the sender's nickname (User row of uid; its phonenum when it has none)
 *     category    int, 1 audio, 2 image, 3 video
 *     desc        String, the shared file's desc ("" when it has none)
 *     create_time long, ms since the epoch
 *     info        a List (JSON array) of {url, cover, duration}, one per image/audio/video of the file:
 *                 image {url}, audio {url, duration (ms)}, video {url, cover}
 *
 * The reply's data is the stored message row.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileShareApi {

    public static final String TABLE = "TreeHoleMessage";

    public static void register(final CloudServer server) {
        server.api("5b92514d1fbba", new ApiHandler() {
            public ApiReply handle(Map<String, String> params) {
                return share(server, params);
            }
        });
    }

    static ApiReply share(CloudServer server, Map<String, String> params) {
        long oid, uid, toUid;
        int category;
        try {
            oid = Long.parseLong(params.get("oid"));
            uid = Long.parseLong(params.get("uid"));
            toUid = Long.parseLong(params.get("to_uid"));
            category = Integer.parseInt(params.get("category"));
        } catch (RuntimeException e) {
            return ApiReply.error(400, "参数错误");
        }
        String table;
        if (category == 1) {
            table = "AudioFile";
        } else if (category == 2) {
            table = "ImageFile";
        } else if (category == 3) {
            table = "VideoFile";
        } else {
            return ApiReply.error(400, "未知的文件类型");
        }
        Map<String, Object> message;
        synchronized (server.store) {
            Map<String, Object> file = find(server.store.rows(table), "id", oid);
            if (file == null || toLong(file.get("uid")) != uid) {
                return ApiReply.error(404, "文件不存在");
            }
            Map<String, Object> sender = find(server.store.rows("User"), "id", uid);
            if (sender == null || find(server.store.rows("User"), "id", toUid) == null) {
                return ApiReply.error(404, "用户不存在");
            }
            Object name = sender.get("nickname");
            if (name == null || name.toString().isEmpty()) {
                name = sender.get("phonenum");
            }
            Map<String, Object> row = new HashMap<String, Object>();
            row.put("oid", oid);
            row.put("to_uid", toUid);
            row.put("uid", uid);
            row.put("uname", name == null ? "" : name.toString());
            row.put("category", category);
            row.put("desc", file.get("desc") == null ? "" : file.get("desc").toString());
            row.put("create_time", System.currentTimeMillis());
            row.put("info", info(category, file));
            message = server.store.insert(TABLE, row);
        }
        return ApiReply.ok(message);
    }

    /** the file's images/audios/videos as {url, cover, duration} items */
    static List<Map<String, Object>> info(int category, Map<String, Object> file) {
        List<Map<String, Object>> info = new ArrayList<Map<String, Object>>();
        Object column = file.get(category == 1 ? "audios" : category == 2 ? "imgs" : "videos");
        JSONArray items = column == null || column.toString().isEmpty()
                ? new JSONArray() : JSON.parseArray(column.toString());
        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            if (category == 2) {
                item.put("url", items.getString(i));
            } else {
                JSONObject o = items.getJSONObject(i);
                item.put("url", o.getString("uri"));
                if (category == 1) {
                    item.put("duration", o.getLongValue("duration"));
                } else {
                    item.put("cover", o.getString("cover"));
                }
            }
            info.add(item);
        }
        return info;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String column, long value) {
        for (Map<String, Object> row : rows) {
            if (row.get(column) != null && toLong(row.get(column)) == value) {
                return row;
            }
        }
        return null;
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return Long.MIN_VALUE;
        }
    }
}
