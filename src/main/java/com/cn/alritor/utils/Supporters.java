/*
 * Holds one entry as nineteen plain strings with getters and setters and no logic; every value,
 * numbers included, stays as text. It implements Serializable, so it can be written with Java
 * serialization, for example as a Serializable extra. Eleven of its fields share their names and
 * types with Collect, so those values can be copied across field by field.
 */
package com.cn.alritor.utils;

import java.io.Serializable;

/**
 * 票源
 */
public class Supporters implements Serializable {
	private String supportersid;
	private String juli;
	private String jingdu;
	private String weidu;
	private String area;
	private String piaonum;
	private String zhangshu;
	private String bankpoce;
	private String bank;
	private String type;
	private String money;
	private String date;
	private String endorsement;
	private String username;
	private String checkedout;
	private String issuetime;
	private String linkman;
	private String phone;
	private String remark;

	public String getSupportersid() {
		return supportersid;
	}

	public void setSupportersid(String supportersid) {
		this.supportersid = supportersid;
	}

	public String getJuli() {
		return juli;
	}

	public void setJuli(String juli) {
		this.juli = juli;
	}

	public String getJingdu() {
		return jingdu;
	}

	public void setJingdu(String jingdu) {
		this.jingdu = jingdu;
	}

	public String getWeidu() {
		return weidu;
	}

	public void setWeidu(String weidu) {
		this.weidu = weidu;
	}

	/**
	 * area has a setter but no getter here, so code using this class can set it but not read it
	 * back.
	 */
	public void setArea(String area) {
		this.area = area;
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

	public String getBankpoce() {
		return bankpoce;
	}

	public void setBankpoce(String bankpoce) {
		this.bankpoce = bankpoce;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getEndorsement() {
		return endorsement;
	}

	public void setEndorsement(String endorsement) {
		this.endorsement = endorsement;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCheckedout() {
		return checkedout;
	}

	public void setCheckedout(String checkedout) {
		this.checkedout = checkedout;
	}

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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
