/*
 * Carries one invitation or request: who sent it, the reason text, the group name and a status
 * from the nested enum. All fields start null and are filled through the setters.
 */
package com.cn.alritor.domain;

/**
 * 好友/群组的邀请与申请消息
 */
public class InviteMessage {
	private String from;
	private String reason;
	private InviteMesageStatus status;
	private String groupName;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Statuses starting with BE record something the other side did or sent to this user; AGREED
	 * and REFUSED record this user's own answer.
	 */
	public enum InviteMesageStatus {
		/** 被邀请 */
		BEINVITEED,
		/** 被拒绝 */
		BEREFUSED,
		/** 对方同意 */
		BEAGREED,
		/** 被申请 */
		BEAPPLYED,
		/** 我同意了 */
		AGREED,
		/** 我拒绝了 */
		REFUSED
	}
}
