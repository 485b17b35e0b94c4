// Part of the cloud stand-in (stubs/server): the answer of an app API endpoint, sent as the envelope
// {code, message, data, extra} (code 0 = success) that the app's http.HttpManager reads.
package stubserver;

public final class ApiReply {

    public final int code;
    public final String message;
    public final Object data;
    public final Object extra;

    private ApiReply(int code, String message, Object data, Object extra) {
        this.code = code;
        this.message = message;
        this.data = data;
        this.extra = extra;
    }

    public static ApiReply ok(Object data) {
        return new ApiReply(0, "ok", data, null);
    }

    public static ApiReply ok(Object data, Object extra) {
        return new ApiReply(0, "ok", data, extra);
    }

    public static ApiReply error(int code, String message) {
        return new ApiReply(code, message, null, null);
    }

    public static ApiReply error(int code, String message, Object extra) {
        return new ApiReply(code, message, null, extra);
    }
}
