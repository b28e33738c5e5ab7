// Stand-in for the xUtils HTTP helper: the request methods.
package com.lidroid.xutils.http.client;

/** Stand-in for the xUtils HTTP helper's request: the method names. */
public class HttpRequest {
    /**
     * Only POST is declared here, unlike xUtils, whose enum also has GET, PUT, DELETE and more.
     */
    public enum HttpMethod {
        POST
    }
}
