// Stand-in for the xUtils HTTP helper: its response.
package com.lidroid.xutils.http;

/** Stand-in for the xUtils HTTP helper's response: the body. */
public class ResponseInfo<T> {
    /**
     * Only the body is kept, unlike xUtils' ResponseInfo, which also carries the status code and
     * headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
