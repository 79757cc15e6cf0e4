/*
 * Mutable holder for the parts of a request that go into a signature: method, path, query string
 * and header map. Each stays null until its setter is called.
 */
package app.volc.cartoon;

import java.util.Map;

/** The request as signed: method, path, query and the signed headers. */
public class HttpRequest {
    private String method;
    private String path;
    private String query;
    /**
     * The map is stored as given, not copied.
     */
    private Map<String, String> headers;

    public String getMethod() { return method; }
    public void setMethod(String method) { this.method = method; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public String getQuery() { return query; }
    public void setQuery(String query) { this.query = query; }
    public Map<String, String> getHeaders() { return headers; }
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }
}
