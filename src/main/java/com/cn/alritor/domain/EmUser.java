/*
 * Pairs a username, set once in the constructor, with an unread message count that starts at 0 and
 * changes only through the setter.
 */
package com.cn.alritor.domain;

/**
 * 环信联系人
 */
public class EmUser {
	private String username;
	private int unreadMsgCount;

	public EmUser(String username) {
		this.username = username;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}
}
