// Part of the cloud stand-in (stubs/server): a failed request, answered as the envelope {code, message}.
package stubserver;

public final class CloudError extends RuntimeException {

    public final int code;

    public CloudError(int code, String message) {
        super(message);
        this.code = code;
    }
}
