/*
 * Sets up process-wide services at startup and gives the rest of the app the logged-in member's
 * session through a static instance. onCreate starts the image loader and fixes one push channel
 * id per install, then copies it into Constant.channel_id so that LoginActivity can send it. The
 * user name and contacts are read on demand. Logout ends the chat session and clears the login
 * keys from the same "userInfo" file.
 */
package com.cn.alritor;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cn.alritor.alritor.others.LocalUserInfo;
import com.cn.alritor.domain.EmUser;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DemoApplication extends Application {

	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static DemoApplication instance;
	/** 登录时保存在 LocalUserInfo 里的信息，退出时清除 */
	private static final String[] LOGIN_KEYS = { "username", "hxid", "nick", "tel", "sex", "state",
			"publicity", "Companyname", "Companyaddress", "userexplain", "password", "longitude",
			"latitude", "name" };
	private int unRead = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 推送的 channel_id：安装后第一次启动时生成，以后一直使用同一个
		SharedPreferences sp = getSharedPreferences("push", Context.MODE_PRIVATE);
		String channelId = sp.getString("channel_id", "");
		if ("".equals(channelId)) {
			channelId = UUID.randomUUID().toString().replace("-", "");
			// commit writes synchronously, so the id is stored before it is published in Constant.
			sp.edit().putString("channel_id", channelId).commit();
		}
		Constant.channel_id = channelId;
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/** 当前登录的用户名，没有登录时为 "" */
	public String getUserName() {
		return LocalUserInfo.getInstance(this).getUserInfo("username");
	}

	/** 环信好友列表 */
	public Map<String, EmUser> getContactList() {
		Map<String, EmUser> contacts = new HashMap<String, EmUser>();
		// A new map is built on every call, keyed by contact name; callers test membership or
		// iterate it.
		for (String name : EMContactManager.getInstance().getContactUserNames()) {
			contacts.put(name, new EmUser(name));
		}
		return contacts;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	/** 退出登录 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// This is the file LocalUserInfo reads, so afterwards getUserName returns "". The "push"
		// file, and with it the channel id, is left alone.
		SharedPreferences.Editor editor = getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit();
		for (String key : LOGIN_KEYS) {
			editor.remove(key);
		}
		editor.commit();
		// The callback runs on the caller's thread, after the keys are committed.
		callback.onSuccess();
	}
}
