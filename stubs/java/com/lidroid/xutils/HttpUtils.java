// Stand-in for the xUtils HTTP helper, which no registry serves: sends the request for real.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in for the xUtils HTTP helper (com.lidroid.xutils), which no registry serves: the one call
 * MydataActivity makes. The request is made for real on a worker thread (query-string parameters
 * appended to the URL) and the callback runs on the main thread.
 */
public class HttpUtils {

    /**
     * Returns nothing and calls only onSuccess or onFailure, unlike xUtils, whose send returns a
     * handler that can cancel the request and also calls onStart and onLoading.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        new Thread() {
            public void run() {
                String result = null;
                HttpException error = null;
                try {
                    StringBuilder u = new StringBuilder(url);
                    char sep = url.indexOf('?') < 0 ? '?' : '&';
                    if (params != null) {
                        for (NameValuePair p : params.getQueryStringParams()) {
                            u.append(sep).append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
                            sep = '&';
                        }
                    }
                    HttpURLConnection c = (HttpURLConnection) new URL(u.toString()).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(10000);
                    c.setRequestMethod(method.name());
                    c.setDoOutput(true);
                    c.getOutputStream().close();
                    int code = c.getResponseCode();
                    // Any status other than 200 fails here, while xUtils counts every status below
                    // 300 as success.
                    if (code != 200) {
                        throw new HttpException("HTTP " + code);
                    }
                    InputStream in = c.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                    result = out.toString("UTF-8");
                } catch (HttpException e) {
                    error = e;
                } catch (Exception e) {
                    error = new HttpException(e.toString());
                }
                final String body = result;
                final HttpException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (failure == null) {
                            callBack.onSuccess(new ResponseInfo<String>(body));
                        } else {
                            callBack.onFailure(failure, failure.getMessage());
                        }
                    }
                });
            }
        }.start();
    }
}
