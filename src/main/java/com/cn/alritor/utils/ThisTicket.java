/*
 * Holds six string fields, each read and written only through its own getter and setter with no
 * checks, defaults or conversion, so every field stays null until its setter runs and any string,
 * empty or not, is kept exactly as given.
 */
package com.cn.alritor.utils;

/**
 * 收票信息
 */
public class ThisTicket {
	/**
	 * issuetime is a plain string; nothing in this class parses, orders or validates it as a time.
	 */
	private String issuetime;
	private String linkman;
	private String phone;
	private String synopsis;
	private String thisticketiid;
	private String username;

	public String getIssuetime() {
		return issuetime;
	}

	public void setIssuetime(String issuetime) {
		this.issuetime = issuetime;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSynopsis() {
		return synopsis;
	}

	public void setSynopsis(String synopsis) {
		this.synopsis = synopsis;
	}

	public String getThisticketiid() {
		return thisticketiid;
	}

	public void setThisticketiid(String thisticketiid) {
		this.thisticketiid = thisticketiid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
