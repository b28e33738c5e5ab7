/*
 * Reads and writes the logged-in member's fields in the "userInfo" preferences file. getInstance
 * returns a new wrapper each time, but every wrapper uses the same file through the application
 * context, so no state lives in the object.
 */
package com.cn.alritor.alritor.others;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的登录用户信息（SharedPreferences "userInfo"）
 */
public class LocalUserInfo {
	private SharedPreferences sp;

	private LocalUserInfo(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	public static LocalUserInfo getInstance(Context context) {
		return new LocalUserInfo(context);
	}

	/** 没有保存过时返回 "" */
	public String getUserInfo(String key) {
		return sp.getString(key, "");
	}

	public void setUserInfo(String key, String value) {
		// commit writes synchronously, once per key; LoginActivity stores about thirteen keys one
		// after another.
		sp.edit().putString(key, value).commit();
	}
}
