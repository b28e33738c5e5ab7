/*
 * Plain holder of five strings with getters and setters and no logic. Unlike Collect and
 * Supporters, it does not implement Serializable, so it cannot be passed as a Serializable extra.
 */
package com.cn.alritor.utils;

/**
 * 意见反馈
 */
public class Suggest {
	private String issuetime;
	private String username;
	private String suggest;
	private String phone;
	private String id;

	public String getIssuetime() {
		return issuetime;
	}

	public void setIssuetime(String issuetime) {
		this.issuetime = issuetime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSuggest() {
		return suggest;
	}

	public void setSuggest(String suggest) {
		this.suggest = suggest;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
