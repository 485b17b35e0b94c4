// Stand-in for the Bmob SDK's BmobBatch (cn.bmob.v3): inserts, then updates, then deletes, sent as one
// batch to the cloud stand-in (stubs/server); one BatchResult per operation, in that order.
package cn.bmob.v3;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListListener;

public class BmobBatch {

    private final List<BmobObject> mInserts = new ArrayList<>();
    private final List<BmobObject> mUpdates = new ArrayList<>();
    private final List<BmobObject> mDeletes = new ArrayList<>();

    public BmobBatch insertBatch(List<BmobObject> objects) {
        mInserts.addAll(objects);
        return this;
    }

    public BmobBatch updateBatch(List<BmobObject> objects) {
        mUpdates.addAll(objects);
        return this;
    }

    public BmobBatch deleteBatch(List<BmobObject> objects) {
        mDeletes.addAll(objects);
        return this;
    }

    /**
     * No cap on the number of operations is checked before sending, unlike Bmob's BmobBatch, which
     * accepts at most 50 operations in one batch.
     */
    public void doBatch(final QueryListListener<BatchResult> listener) {
        final JSONArray requests = new JSONArray();
        for (BmobObject o : mInserts) {
            requests.add(request("POST", "/1/classes/" + o.tableName(), o.toRow()));
        }
        for (BmobObject o : mUpdates) {
            requests.add(request("PUT", "/1/classes/" + o.tableName() + "/" + o.getObjectId(), o.toUpdate()));
        }
        for (BmobObject o : mDeletes) {
            requests.add(request("DELETE", "/1/classes/" + o.tableName() + "/" + o.getObjectId(), null));
        }
        final JSONObject body = new JSONObject();
        body.put("requests", requests);
        BmobTransport.background(new Runnable() {
            @Override
            public void run() {
                List<BatchResult> results = null;
                BmobException error = null;
                try {
                    JSONArray answers = (JSONArray) BmobTransport.call("POST", "/1/batch", body);
                    results = new ArrayList<>();
                    for (int i = 0; i < answers.size(); i++) {
                        JSONObject a = answers.getJSONObject(i);
                        JSONObject ok = a.getJSONObject("success");
                        if (ok != null) {
                            results.add(new BatchResult(true, ok.getString("objectId"), null));
                        } else {
                            JSONObject err = a.getJSONObject("error");
                            results.add(new BatchResult(false, null,
                                    new BmobException(err.getIntValue("code"), err.getString("error"))));
                        }
                    }
                } catch (BmobException e) {
                    error = e;
                }
                final List<BatchResult> r = results;
                final BmobException e = error;
                BmobTransport.main(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(r, e);
                    }
                });
            }
        });
    }

    private static JSONObject request(String method, String path, JSONObject body) {
        JSONObject r = new JSONObject();
        r.put("method", method);
        r.put("path", path);
        r.put("body", body);
        return r;
    }
}
