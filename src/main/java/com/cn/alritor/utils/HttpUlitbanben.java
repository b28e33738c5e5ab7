/*
 * Passes straight to HttpUlit.post, so it has the same address, timeouts and "" on failure.
 */
package com.cn.alritor.utils;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 版本检查: posts to Constant.server/alritor_app/name; the body, or "" when the request fails.
 */
public class HttpUlitbanben {

	public static String post(String name, List<NameValuePair> params) {
		return HttpUlit.post(name, params);
	}
}
