// Part of the cloud stand-in (stubs/server): the app's tree-hole messages endpoint. It lists the
// messages the file-share endpoint (FileShareApi, table "TreeHoleMessage") stored for a user, that
// is the files family members shared to that user, newest first.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeApi {

    /** The table FileShareApi writes one row per shared file into. */
    static final String MESSAGE_TABLE = "TreeHoleMessage";

    public static void register(final CloudServer server) {
        // GET uid, page_size, [page_id] -> List<TreeHoleMessage> with id < page_id, newest first
        server.api("5b92537477442", new ApiHandler() {
            @Override
            public ApiReply handle(Map<String, String> params) {
                long uid = number(params.get("uid"), -1);
                if (uid < 0) return ApiReply.error(400, "参数错误");
                long pageSize = number(params.get("page_size"), 20);
                long pageId = number(params.get("page_id"), -1);
                List<Map<String, Object>> rows = new ArrayList<>();
                synchronized (server.store) {
                    for (Map<String, Object> row : server.store.rows(MESSAGE_TABLE)) {
                        if (number(row.get("to_uid"), -2) != uid) continue;
                        if (pageId != -1 && number(row.get("id"), 0) >= pageId) continue;
                        rows.add(row);
                    }
                }
                Collections.sort(rows, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        return Long.compare(number(b.get("id"), 0), number(a.get("id"), 0));
                    }
                });
                List<Map<String, Object>> page = new ArrayList<>();
                for (Map<String, Object> row : rows) {
                    if (page.size() >= pageSize) break;
                    Map<String, Object> message = new LinkedHashMap<>();
                    for (String key : new String[]{"id", "category", "create_time", "uname", "desc", "info"}) {
                        message.put(key, row.get(key));
                    }
                    page.add(message);
                }
                return ApiReply.ok(page);
            }
        });
    }

    private static long number(Object o, long def) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return o == null ? def : Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
