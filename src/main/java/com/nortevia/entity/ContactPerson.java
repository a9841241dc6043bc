/*
 * Holds one phone contact reduced to a single number, with the letter used to sort and index the
 * list and an invited flag.
 */
package com.nortevia.entity;

/**
 * A phone contact with one number and the letter it is sorted under.
 */
public class ContactPerson {
	private String name;
	private String phone;
	/**
	 * Null until set, so sorting or grouping code should expect missing letters.
	 */
	private String sortLetters;
	/**
	 * False by default until marked invited.
	 */
	private boolean invited;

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

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}
}
