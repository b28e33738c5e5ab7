// Stand-in for the xUtils HTTP helper: its failure.
package com.lidroid.xutils.exception;

/** Stand-in for the xUtils HTTP helper's failure. */
public class HttpException extends Exception {
    public HttpException(String msg) {
        super(msg);
    }
}
