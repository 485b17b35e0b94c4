package com.torterio.android.treeknow.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request of the app's HTTP layer: the method, the URL and the parameters (sent in the query
 * string for GET, form-encoded in the body for POST).
 */
public class HttpRequestEntry {

    public enum Method {
        GET, POST
    }

    private Method mMethod = Method.GET;
    private String mUrl;
    private Map<String, String> mRequestParams = new LinkedHashMap<>();

    public Method getMethod() {
        return mMethod;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void addRequestParam(String key, String value) {
        mRequestParams.put(key, value);
    }

    public Map<String, String> getRequestParams() {
        return mRequestParams;
    }
}
