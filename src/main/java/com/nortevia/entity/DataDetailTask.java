/*
 * Holds one task of an archived project for the data detail page: name, performer, hours, due
 * date, content, priority, grade and its comments. Every scalar is kept as a string as received.
 */
package com.nortevia.entity;

import java.util.List;
import java.util.Map;

/**
 * One task of an archived project on the data detail page; comments are maps with content, time and commentUser.
 */
public class DataDetailTask {
	private String name;
	private String performerUserName;
	private String workingHours;
	private String expectedDate;
	private String content;
	private String priority;
	private String grade;
	/**
	 * Each comment is a loosely typed map, so readers must cast values and handle missing keys.
	 * The list is null until set.
	 */
	private List<Map<String, Object>> taskcomments;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPerformerUserName() {
		return performerUserName;
	}

	public void setPerformerUserName(String performerUserName) {
		this.performerUserName = performerUserName;
	}

	public String getWorkingHours() {
		return workingHours;
	}

	public void setWorkingHours(String workingHours) {
		this.workingHours = workingHours;
	}

	public String getExpectedDate() {
		return expectedDate;
	}

	public void setExpectedDate(String expectedDate) {
		this.expectedDate = expectedDate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	/**
	 * Returns the list itself, so changes affect this task.
	 */
	public List<Map<String, Object>> getTaskcomments() {
		return taskcomments;
	}

	public void setTaskcomments(List<Map<String, Object>> taskcomments) {
		this.taskcomments = taskcomments;
	}
}
