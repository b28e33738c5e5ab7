/*
 * Carries thirteen string fields of one user record through getters and setters that only store
 * and return references, so every field is null until set. Implementing Serializable lets a whole
 * instance be written with Java serialization, for example as a Serializable extra of an Android
 * Intent or Bundle. Because no field is transient, every field goes with it.
 */
package com.cn.alritor.utils;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {
	private String username;
	private String trueusername;
	private String phone;
	private String sex;
	/**
	 * registerdate, like checkdate, loginleftdate and operationdate, is a plain string; nothing
	 * here parses, orders or validates these as dates.
	 */
	private String registerdate;
	private String companyaddress;
	private String companyname;
	/**
	 * id is a string, so no numeric range or format is imposed on it.
	 */
	private String id;
	/**
	 * state is free text as well; this class enforces no set of allowed values.
	 */
	private String state;
	private String checkdate;
	private String loginleftdate;
	private String operationdate;
	private String passwod;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTrueusername() {
		return trueusername;
	}

	public void setTrueusername(String trueusername) {
		this.trueusername = trueusername;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getRegisterdate() {
		return registerdate;
	}

	public void setRegisterdate(String registerdate) {
		this.registerdate = registerdate;
	}

	public String getCompanyaddress() {
		return companyaddress;
	}

	public void setCompanyaddress(String companyaddress) {
		this.companyaddress = companyaddress;
	}

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCheckdate() {
		return checkdate;
	}

	public void setCheckdate(String checkdate) {
		this.checkdate = checkdate;
	}

	public String getLoginleftdate() {
		return loginleftdate;
	}

	public void setLoginleftdate(String loginleftdate) {
		this.loginleftdate = loginleftdate;
	}

	public String getOperationdate() {
		return operationdate;
	}

	public void setOperationdate(String operationdate) {
		this.operationdate = operationdate;
	}

	public String getPasswod() {
		return passwod;
	}

	public void setPasswod(String passwod) {
		this.passwod = passwod;
	}
}
