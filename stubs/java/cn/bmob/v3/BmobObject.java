// Stand-in for the Bmob SDK's BmobObject (cn.bmob.v3), the base of every table model. The table is the
// model's simple class name; a row is the model's non-null declared fields (of the class and its
// superclasses below BmobObject). Talks to the cloud stand-in (stubs/server) through BmobTransport;
// listeners are called back on the main thread.
package cn.bmob.v3;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject implements Serializable {

    private String objectId;
    private String createdAt;
    private String updatedAt;
    private transient Map<String, Number> mIncrements;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void increment(String key) {
        increment(key, 1);
    }

    public void increment(String key, Number amount) {
        if (mIncrements == null) {
            mIncrements = new LinkedHashMap<>();
        }
        Number old = mIncrements.get(key);
        if (old == null) {
            mIncrements.put(key, amount);
        } else if (isIntegral(old) && isIntegral(amount)) {
            mIncrements.put(key, old.longValue() + amount.longValue());
        } else {
            mIncrements.put(key, old.doubleValue() + amount.doubleValue());
        }
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }

    public void save(final SaveListener<String> listener) {
        final String table = tableName();
        final JSONObject body = toRow();
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                String id = null;
                BmobException error = null;
                try {
                    JSONObject data = (JSONObject) BmobTransport.call("POST", "/1/classes/" + table, body);
                    id = data.getString("objectId");
                    objectId = id;
                    createdAt = data.getString("createdAt");
                    updatedAt = data.getString("updatedAt");
                } catch (BmobException e) {
                    error = e;
                }
                deliver(listener, id, error);
            }
        });
    }

    public void update(UpdateListener listener) {
        update(getObjectId(), listener);
    }

    public void update(final String objectId, final UpdateListener listener) {
        final String table = tableName();
        final JSONObject body = toUpdate();
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                BmobException error = null;
                try {
                    checkId(objectId);
                    JSONObject data = (JSONObject) BmobTransport.call("PUT", "/1/classes/" + table + "/" + objectId, body);
                    if (objectId.equals(BmobObject.this.objectId)) {
                        updatedAt = data.getString("updatedAt");
                    }
                } catch (BmobException e) {
                    error = e;
                }
                deliver(listener, error);
            }
        });
    }

    public void delete(UpdateListener listener) {
        delete(getObjectId(), listener);
    }

    public void delete(final String objectId, final UpdateListener listener) {
        final String table = tableName();
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                BmobException error = null;
                try {
                    checkId(objectId);
                    BmobTransport.call("DELETE", "/1/classes/" + table + "/" + objectId, null);
                } catch (BmobException e) {
                    error = e;
                }
                deliver(listener, error);
            }
        });
    }

    // ---- stand-in internals (used by BmobQuery and BmobBatch) ----

    String tableName() {
        // The table always comes from the simple class name, with no way to set another one,
        // unlike Bmob's BmobObject, which also takes a table name through its constructor or
        // setTableName.
        return getClass().getSimpleName();
    }

    static void checkId(String objectId) throws BmobException {
        if (objectId == null || objectId.isEmpty()) {
            throw new BmobException(9018, "objectId can't be empty");
        }
    }

    /** The non-null declared fields of the model (its own bookkeeping left out). */
    JSONObject toRow() {
        JSONObject row = new JSONObject(true);
        for (Class<?> c = getClass(); c != null && c != BmobObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || row.containsKey(f.getName())) {
                    continue;
                }
                try {
                    f.setAccessible(true);
                    Object v = f.get(this);
                    if (v != null) {
                        row.put(f.getName(), JSON.toJSON(v));
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return row;
    }

    /** The row plus the pending increments (which win over a plain value of the same key); clears them. */
    JSONObject toUpdate() {
        JSONObject body = toRow();
        if (mIncrements != null) {
            for (Map.Entry<String, Number> e : mIncrements.entrySet()) {
                JSONObject op = new JSONObject();
                op.put("__op", "Increment");
                op.put("amount", e.getValue());
                body.put(e.getKey(), op);
            }
            mIncrements = null;
        }
        return body;
    }

    static <T> T fromRow(JSONObject row, Class<T> type) {
        return JSON.parseObject(row.toJSONString(), type, Feature.SupportNonPublicField);
    }

    /** The type argument of an anonymous listener subclass, e.g. User for new FindListener<User>() {}. */
    static Class<?> typeArgument(Object listener) {
        Type t = listener.getClass().getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            Type a = ((ParameterizedType) t).getActualTypeArguments()[0];
            if (a instanceof Class) {
                return (Class<?>) a;
            }
            if (a instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) a).getRawType();
            }
        }
        throw new IllegalArgumentException("listener must be an anonymous subclass with a type argument");
    }

    private static void deliver(final SaveListener<String> listener, final String id, final BmobException e) {
        if (listener == null) {
            return;
        }
        BmobTransport.main(new Runnable() {
            @Override
            public void run() {
                listener.done(id, e);
            }
        });
    }

    static void deliver(final UpdateListener listener, final BmobException e) {
        if (listener == null) {
            return;
        }
        BmobTransport.main(new Runnable() {
            @Override
            public void run() {
                listener.done(e);
            }
        });
    }
}
