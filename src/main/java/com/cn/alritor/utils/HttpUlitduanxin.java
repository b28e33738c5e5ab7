/*
 * Sends to Constant.sms as it stands, not under /alritor_app/, through HttpUlit.postUrl, sharing
 * its UTF-8 form encoding and timeouts.
 */
package com.cn.alritor.utils;

import com.cn.alritor.Constant;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * 短信网关: posts params to Constant.sms; the gateway's reply text, or "" when the request fails.
 */
public class HttpUlitduanxin {

	public static String post(List<NameValuePair> params) {
		return HttpUlit.postUrl(Constant.sms, params);
	}
}
