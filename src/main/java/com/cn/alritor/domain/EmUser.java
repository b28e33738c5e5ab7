package com.cn.alritor.domain;

/**
 * 环信联系人
 */
public class EmUser {
	private String username;
	private int unreadMsgCount;
	private String nick;
	private String avatar;

	public EmUser(String username) {
		this.username = username;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
