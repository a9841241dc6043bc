package com.nortevia.entity;

/**
 * A company the user belongs to, from the login's company list.
 */
public class Company {
	private String companyId;
	/**
	 * Both fields are plain strings with no checks.
	 */
	private String companyName;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
}
