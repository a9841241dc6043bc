package com.nortevia.entity;

/**
 * One row of the wanted list: a member's overdue task count and bad-rating rate.
 */
public class WantedList {
	private String userId;
	private String name;
	private String outTimeTaskNum;
	/**
	 * Shown as given by WantedListAdapter, so any percent sign must already be in the value.
	 */
	private String poorRate;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOutTimeTaskNum() {
		return outTimeTaskNum;
	}

	public void setOutTimeTaskNum(String outTimeTaskNum) {
		this.outTimeTaskNum = outTimeTaskNum;
	}

	public String getPoorRate() {
		return poorRate;
	}

	public void setPoorRate(String poorRate) {
		this.poorRate = poorRate;
	}
}
