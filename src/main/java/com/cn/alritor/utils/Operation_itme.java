/*
 * Posts the username to the operation_itme endpoint on a new thread and returns at once; the reply
 * is ignored, so a failed request goes unnoticed.
 */
package com.cn.alritor.utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 记录用户最后的操作时间
 */
public class Operation_itme {

	public static void operation_itme(final String username) {
		new Thread() {
			public void run() {
				List<NameValuePair> list = new ArrayList<NameValuePair>();
				list.add(new BasicNameValuePair("username", username));
				HttpUlit.post("operation_itme", list);
			};
		}.start();
	}
}
