/*
 * Holds a project team member's id and display name.
 */
package com.nortevia.entity;

/**
 * A member of a project's team.
 */
public class ProjectMember {
	private String userId;
	private String userName;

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
}
