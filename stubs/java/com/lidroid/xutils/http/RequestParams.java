// Stand-in for the xUtils HTTP helper: the request parameters.
package com.lidroid.xutils.http;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the xUtils HTTP helper's request parameters (query-string ones only). */
public class RequestParams {
    /**
     * Only query-string parameters exist, unlike xUtils, whose RequestParams also takes body
     * parameters and headers.
     */
    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public List<NameValuePair> getQueryStringParams() {
        return queryStringParams;
    }
}
