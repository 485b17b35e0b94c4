// Part of the cloud stand-in (stubs/server): the Bmob table operations the client stand-in (stubs/java,
// cn.bmob.v3) sends: insert, update (with increments), delete, get by objectId, query (equal, less than,
// contains, order, limit with Bmob's default of 10, selected keys) and batch.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class BmobTables {

    /** Bmob returns 10 rows when a query sets no limit. */
    static final int DEFAULT_LIMIT = 10;
    static final int NOT_FOUND = 101;

    private final Store mStore;

    BmobTables(Store store) {
        mStore = store;
    }

    /** path below /1/classes/: "Table" or "Table/objectId". */
    Object classes(String method, String path, JSONObject body) {
        String[] parts = path.split("/");
        String table = parts[0];
        String objectId = parts.length > 1 ? parts[1] : null;
        synchronized (mStore) {
            if ("POST".equals(method) && objectId == null) {
                return new JSONObject(mStore.insert(table, stripBookkeeping(body)));
            }
            // A GET on a bare table fails here with 400; Bmob's REST API answers it as a query
            // that returns that table's rows.
            if (objectId == null) {
                throw new CloudError(400, "objectId missing");
            }
            Map<String, Object> row = mStore.find(table, objectId);
            if (row == null) {
                throw new CloudError(NOT_FOUND, "object not found for " + objectId + ".");
            }
            if ("GET".equals(method)) {
                return new JSONObject(row);
            }
            if ("PUT".equals(method)) {
                update(row, body);
                JSONObject r = new JSONObject();
                r.put("objectId", objectId);
                r.put("updatedAt", row.get("updatedAt"));
                return r;
            }
            if ("DELETE".equals(method)) {
                mStore.rows(table).remove(row);
                JSONObject r = new JSONObject();
                r.put("objectId", objectId);
                return r;
            }
            throw new CloudError(405, "method not allowed");
        }
    }

    private static Map<String, Object> stripBookkeeping(JSONObject body) {
        Map<String, Object> row = new LinkedHashMap<>(body == null ? new JSONObject() : body);
        row.remove("objectId");
        row.remove("createdAt");
        row.remove("updatedAt");
        return row;
    }

    private static void update(Map<String, Object> row, JSONObject body) {
        for (Map.Entry<String, Object> e : stripBookkeeping(body).entrySet()) {
            Object v = e.getValue();
            // Only the Increment op is applied; any other __op object, such as Bmob's Delete or
            // Add, is stored as the field's plain value.
            if (v instanceof JSONObject && "Increment".equals(((JSONObject) v).getString("__op"))) {
                row.put(e.getKey(), add(row.get(e.getKey()), (Number) ((JSONObject) v).get("amount")));
            } else {
                row.put(e.getKey(), v);
            }
        }
        row.put("updatedAt", Store.now());
    }

    private static Object add(Object old, Number amount) {
        Number base = old instanceof Number ? (Number) old : 0;
        BigDecimal sum = number(base).add(number(amount));
        if (integral(base) && integral(amount)) {
            long l = sum.longValue();
            return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
        }
        return sum.doubleValue();
    }

    private static boolean integral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte
                || n instanceof java.math.BigInteger;
    }

    private static BigDecimal number(Object n) {
        return new BigDecimal(n.toString());
    }

    /** body: {where: [[op, key, value], ...], order: "-id,+name", limit: n, keys: "id,name"} */
    JSONArray query(String table, JSONObject body) {
        JSONArray where = body.getJSONArray("where");
        List<Map<String, Object>> found = new ArrayList<>();
        synchronized (mStore) {
            for (Map<String, Object> row : mStore.rows(table)) {
                if (matches(row, where)) {
                    found.add(new LinkedHashMap<>(row));
                }
            }
        }
        String order = body.getString("order");
        if (order != null && !order.trim().isEmpty()) {
            Collections.sort(found, comparator(order));
        }
        Integer limit = body.getInteger("limit");
        int n = limit == null || limit <= 0 ? DEFAULT_LIMIT : limit;
        String keys = body.getString("keys");
        JSONArray result = new JSONArray();
        for (Map<String, Object> row : found.subList(0, Math.min(n, found.size()))) {
            if (keys != null && !keys.trim().isEmpty()) {
                List<String> keep = new ArrayList<>(Arrays.asList(keys.split("\\s*,\\s*")));
                keep.addAll(Arrays.asList("objectId", "createdAt", "updatedAt"));
                for (Iterator<String> it = row.keySet().iterator(); it.hasNext(); ) {
                    if (!keep.contains(it.next())) {
                        it.remove();
                    }
                }
            }
            result.add(new JSONObject(row));
        }
        return result;
    }

    private static boolean matches(Map<String, Object> row, JSONArray where) {
        if (where == null) {
            return true;
        }
        for (int i = 0; i < where.size(); i++) {
            JSONArray c = where.getJSONArray(i);
            String op = c.getString(0);
            Object actual = row.get(c.getString(1));
            Object value = c.get(2);
            boolean ok;
            if ("eq".equals(op)) {
                Integer cmp = compare(actual, value);
                ok = cmp != null && cmp == 0;
            } else if ("lt".equals(op)) {
                Integer cmp = compare(actual, value);
                ok = cmp != null && cmp < 0;
            } else if ("contains".equals(op)) {
                ok = actual != null && value != null && actual.toString().contains(value.toString());
            } else {
                // Only eq, lt and contains are understood; any other condition fails with 400
                // here, while Bmob's queries also offer greater-than, in and other operators.
                throw new CloudError(400, "unknown condition " + op);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** numbers by value, strings and booleans by their text; null when the two can't be compared */
    private static Integer compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : null;
        }
        if (a instanceof Number && b instanceof Number) {
            return number(a).compareTo(number(b));
        }
        if (a instanceof Number || b instanceof Number) {
            return null;
        }
        return a.toString().compareTo(b.toString());
    }

    private static Comparator<Map<String, Object>> comparator(String order) {
        final String[] keys = order.split("\\s*,\\s*");
        return new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> x, Map<String, Object> y) {
                for (String k : keys) {
                    boolean desc = k.startsWith("-");
                    String key = k.startsWith("-") || k.startsWith("+") ? k.substring(1) : k;
                    Object a = x.get(key);
                    Object b = y.get(key);
                    int c;
                    if (a == null || b == null) {
                        c = a == null ? (b == null ? 0 : -1) : 1;
                    } else {
                        Integer cmp = BmobTables.compare(a, b);
                        c = cmp == null ? a.toString().compareTo(b.toString()) : cmp;
                    }
                    if (c != 0) {
                        return desc ? -c : c;
                    }
                }
                return 0;
            }
        };
    }

    /** body: {requests: [{method, path: "/1/classes/Table[/objectId]", body}]}; one answer each. */
    JSONArray batch(JSONObject body) {
        JSONArray answers = new JSONArray();
        JSONArray requests = body.getJSONArray("requests");
        synchronized (mStore) {
            for (int i = 0; i < requests.size(); i++) {
                JSONObject r = requests.getJSONObject(i);
                String path = r.getString("path");
                String prefix = "/1/classes/";
                JSONObject answer = new JSONObject();
                try {
                    if (path == null || !path.startsWith(prefix)) {
                        throw new CloudError(400, "bad batch path " + path);
                    }
                    JSONObject done = (JSONObject) classes(r.getString("method"), path.substring(prefix.length()),
                            r.getJSONObject("body"));
                    answer.put("success", done);
                } catch (CloudError e) {
                    JSONObject err = new JSONObject();
                    err.put("code", e.code);
                    err.put("error", e.getMessage());
                    answer.put("error", err);
                }
                answers.add(answer);
            }
        }
        return answers;
    }
}
