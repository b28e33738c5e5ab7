/*
 * Gives a shared singleton access to the logged-in member's chat id.
 */
package com.cn.alritor;

import com.cn.alritor.alritor.others.LocalUserInfo;

/**
 * 环信帐号信息
 */
public class DemoHXSDKHelper {
	private static DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	/** 当前登录用户的环信 id */
	public String getHXId() {
		// LoginActivity stores hxid equal to the username; with nobody logged in this is "".
		return LocalUserInfo.getInstance(DemoApplication.getInstance()).getUserInfo("hxid");
	}
}
