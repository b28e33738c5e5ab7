/*
 * One row of a pick list. groupname has a getter but no setter here, so code using this class can
 * only read it, while nick and avatar can be set.
 */
package com.cn.alritor.domain;

/**
 * 选择列表的一项: 群组 (groupname) 或联系人 (nick, avatar = 头像图片名即 hxid)
 */
public class PickBean {
	private String groupname;
	private String nick;
	private String avatar;

	public String getGroupname() {
		return groupname;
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
