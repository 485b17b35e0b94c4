// Part of the cloud stand-in (stubs/server): one endpoint of the app's own HTTP API (/api/<id>).
package stubserver;

import java.util.Map;

public interface ApiHandler {

    /** params: the query string and the form body of the request, decoded. */
    ApiReply handle(Map<String, String> params);
}
