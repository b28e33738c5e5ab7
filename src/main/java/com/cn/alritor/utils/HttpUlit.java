/*
 * Both public helpers end in postUrl, which makes a new client per call, posts the form and
 * returns the body text. post builds the address under the backend's /alritor_app/ path. postUrl
 * is package-private, so HttpUlitduanxin can send to another address. Every failure becomes "", so
 * callers cannot tell an error from an empty reply.
 */
package com.cn.alritor.utils;

import com.cn.alritor.Constant;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.util.List;

/**
 * 访问服务器的工具类: form-encoded UTF-8 POST to the backend.
 */
public class HttpUlit {

	/**
	 * Posts params (may be null) to Constant.server/alritor_app/name. Returns the body, or "" when
	 * the request fails or the status is not 200.
	 */
	public static String post(String name, List<NameValuePair> params) {
		return postUrl(Constant.server + "/alritor_app/" + name, params);
	}

	/**
	 * Blocks until the reply or a timeout, so it must be called off the UI thread; the callers
	 * shown use background threads.
	 */
	static String postUrl(String url, List<NameValuePair> params) {
		HttpClient client = new DefaultHttpClient();
		// 10-second limits for connecting and for waiting on data, so a stalled call gives up
		// instead of hanging.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 10000);
		try {
			HttpPost post = new HttpPost(url);
			if (params != null) {
				// With null params, the POST is sent with no body.
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			}
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != 200) {
				return "";
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			// Runs on every path and releases the per-call client's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
