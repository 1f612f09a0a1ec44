/*
 * Holds a response body stream, a status code and headers, and rejects a null body at
 * construction; headers may be null and the status code is not checked.
 */
package unnamed;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public class NetworkResponse {
    public InputStream body;
    public int statusCode = 0;
    public Map<String, List<String>> headers;

    public NetworkResponse(InputStream body, int statusCode,Map<String, List<String>> headers) {
        // Callers of getBody need no null check unless the public field is reassigned.
        if (body == null) {
            throw new IllegalArgumentException("inputStream may not be null");
        }
        this.body = body;
        this.statusCode=statusCode;
        this.headers=headers;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public InputStream getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
