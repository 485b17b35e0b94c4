// Part of the cloud stand-in (stubs/server): the in-memory tables. Rows are maps; insert assigns
// objectId, createdAt, updatedAt ("yyyy-MM-dd HH:mm:ss") and, where the row has none, the integer id
// 1, 2, 3... per table. Callers that read or change rows() synchronize on the store.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Store {

    private final Map<String, List<Map<String, Object>>> mTables = new HashMap<>();
    private final Map<String, Long> mLastIds = new HashMap<>();

    /** The live rows of a table (created empty when new). */
    public synchronized List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> rows = mTables.get(table);
        if (rows == null) {
            rows = new ArrayList<>();
            mTables.put(table, rows);
        }
        return rows;
    }

    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> stored = new LinkedHashMap<>(row);
        String now = now();
        stored.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        stored.put("createdAt", now);
        stored.put("updatedAt", now);
        Long last = mLastIds.get(table);
        long max = last == null ? 0 : last;
        Object id = stored.get("id");
        if (id instanceof Number) {
            max = Math.max(max, ((Number) id).longValue());
        } else {
            max++;
            stored.put("id", max <= Integer.MAX_VALUE ? (Object) (int) max : (Object) max);
        }
        mLastIds.put(table, max);
        rows(table).add(stored);
        return stored;
    }

    public synchronized Map<String, Object> find(String table, String objectId) {
        for (Map<String, Object> row : rows(table)) {
            if (objectId.equals(row.get("objectId"))) {
                return row;
            }
        }
        return null;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
