/*
 * Holds one collected entry as eleven plain strings with getters and setters and no logic. Values
 * keep the text form they were set with, with no parsing or checks. It implements Serializable, so
 * an instance can be written with Java serialization, for example as a Serializable extra.
 */
package com.cn.alritor.utils;

import java.io.Serializable;

/**
 * 收藏的票源
 */
public class Collect implements Serializable {
	private String supportersid;
	private String piaonum;
	private String zhangshu;
	private String issuetime;
	private String bankpoce;
	private String phone;
	private String date;
	private String money;
	private String bank;
	private String linkman;
	private String type;

	public String getSupportersid() {
		return supportersid;
	}

	public void setSupportersid(String supportersid) {
		this.supportersid = supportersid;
	}

	public String getPiaonum() {
		return piaonum;
	}

	public void setPiaonum(String piaonum) {
		this.piaonum = piaonum;
	}

	public String getZhangshu() {
		return zhangshu;
	}

	public void setZhangshu(String zhangshu) {
		this.zhangshu = zhangshu;
	}

	public String getIssuetime() {
		return issuetime;
	}

	public void setIssuetime(String issuetime) {
		this.issuetime = issuetime;
	}

	public String getBankpoce() {
		return bankpoce;
	}

	public void setBankpoce(String bankpoce) {
		this.bankpoce = bankpoce;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "Collect [supportersid=" + supportersid + ", piaonum=" + piaonum + ", zhangshu=" + zhangshu + ", issuetime=" + issuetime +
				", bankpoce=" + bankpoce + ", phone=" + phone + ", date=" + date + ", money=" + money +
				", bank=" + bank + ", linkman=" + linkman + ", type=" + type + "]";
	}
}
