/*
 * Holds one phone-book entry as plain strings that start null. As filled by
 * NewAddbooksfriendActivity, phone has at most 11 digits and sortKey is one letter A–Z or "#".
 */
package com.cn.alritor.easemob;

/**
 * 手机通讯录联系人; statr: "0" 非会员 (邀请), "1" 会员 (添加), "2" 已是好友, "4" 待验证
 */
public class Contact {
	private String name;
	private String phone;
	private String statr;
	private String sortKey;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStatr() {
		return statr;
	}

	public void setStatr(String statr) {
		this.statr = statr;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}
}
