/*
 * Holds one company member as the member list shows it: id, name, phone and unfinished-task count.
 * Every field is a string.
 */
package com.nortevia.entity;

/**
 * A member of the current company with the count of tasks not finished.
 */
public class CompanyMember {
	/**
	 * Shown in a hidden row view so a click can recover the member.
	 */
	private String userId;
	private String userName;
	private String phone;
	/**
	 * Kept as text and appended after a label when the row is drawn.
	 */
	private String unFinishedTaskNum;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUnFinishedTaskNum() {
		return unFinishedTaskNum;
	}

	public void setUnFinishedTaskNum(String unFinishedTaskNum) {
		this.unFinishedTaskNum = unFinishedTaskNum;
	}
}
