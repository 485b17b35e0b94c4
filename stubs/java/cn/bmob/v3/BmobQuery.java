// Stand-in for the Bmob SDK's BmobQuery (cn.bmob.v3): the conditions the app uses (equal, less than,
// contains, order, limit, selected keys), run by the cloud stand-in (stubs/server). The table comes from
// the type argument of the anonymous FindListener/QueryListener; results arrive on the main thread.
package cn.bmob.v3;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

public class BmobQuery<T> {

    private final JSONArray mWhere = new JSONArray();
    private String mOrder;
    private Integer mLimit;
    private String mKeys;

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        return where("eq", key, value);
    }

    public BmobQuery<T> addWhereLessThan(String key, Object value) {
        return where("lt", key, value);
    }

    public BmobQuery<T> addWhereContains(String key, String value) {
        return where("contains", key, value);
    }

    public BmobQuery<T> addQueryKeys(String keys) {
        mKeys = keys;
        return this;
    }

    public BmobQuery<T> order(String order) {
        mOrder = order;
        return this;
    }

    public BmobQuery<T> setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    private BmobQuery<T> where(String op, String key, Object value) {
        JSONArray c = new JSONArray();
        c.add(op);
        c.add(key);
        c.add(com.alibaba.fastjson.JSON.toJSON(value));
        mWhere.add(c);
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        final Class<?> type = BmobObject.typeArgument(listener);
        final JSONObject body = new JSONObject();
        body.put("where", mWhere);
        body.put("order", mOrder);
        body.put("limit", mLimit);
        body.put("keys", mKeys);
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                List<T> list = null;
                BmobException error = null;
                try {
                    JSONArray rows = (JSONArray) BmobTransport.call("POST", "/1/query/" + type.getSimpleName(), body);
                    list = new ArrayList<>();
                    for (int i = 0; i < rows.size(); i++) {
                        @SuppressWarnings("unchecked")
                        T item = (T) BmobObject.fromRow(rows.getJSONObject(i), type);
                        list.add(item);
                    }
                } catch (BmobException e) {
                    error = e;
                }
                final List<T> result = list;
                final BmobException e = error;
                BmobTransport.main(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(result, e);
                    }
                });
            }
        });
    }

    public void getObject(final String objectId, final QueryListener<T> listener) {
        final Class<?> type = BmobObject.typeArgument(listener);
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                T item = null;
                BmobException error = null;
                try {
                    BmobObject.checkId(objectId);
                    JSONObject row = (JSONObject) BmobTransport.call("GET", "/1/classes/" + type.getSimpleName() + "/" + objectId, null);
                    @SuppressWarnings("unchecked")
                    T t = (T) BmobObject.fromRow(row, type);
                    item = t;
                } catch (BmobException e) {
                    error = e;
                }
                final T result = item;
                final BmobException e = error;
                BmobTransport.main(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(result, e);
                    }
                });
            }
        });
    }
}
