/*
 * Holds one phone contact with every number it has and an invited flag.
 */
package com.nortevia.entity;

import java.util.List;

/**
 * A phone contact with all its numbers.
 */
public class Person {
	private String name;
	/**
	 * Null until set; a contact may carry several numbers.
	 */
	private List<String> phone;
	private boolean invited;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPhone() {
		return phone;
	}

	public void setPhone(List<String> phone) {
		this.phone = phone;
	}

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		// False unless set.
		this.invited = invited;
	}
}
