/*
 * Holds one project task for the task lists: ids, name, status code, planned times, performer name
 * and id, an overdue flag and the performer's avatar bitmap. All values except the flag and bitmap
 * are strings as received.
 */
package com.nortevia.entity;

import android.graphics.Bitmap;

/**
 * A task of a project; taskStatus is "0" not dispatched, "1" in progress, "2" done.
 */
public class ProjectTask {
	private String taskId;
	private String projectId;
	private String taskName;
	/**
	 * Compared as text, so code must match "0", "1" or "2" exactly.
	 */
	private String taskStatus;
	/**
	 * Both planned times are plain strings; any ordering or overdue check must parse them.
	 */
	private String plan_start_time;
	private String plan_end_time;
	private String taskPerformer;
	private String taskPerformerId;
	/**
	 * False by default.
	 */
	private boolean timeOut;
	/**
	 * Holds the decoded avatar in the object, so large lists of tasks keep every bitmap in memory.
	 */
	private Bitmap performerBitmap;

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(String taskStatus) {
		this.taskStatus = taskStatus;
	}

	public String getPlan_start_time() {
		return plan_start_time;
	}

	public void setPlan_start_time(String plan_start_time) {
		this.plan_start_time = plan_start_time;
	}

	public String getPlan_end_time() {
		return plan_end_time;
	}

	public void setPlan_end_time(String plan_end_time) {
		this.plan_end_time = plan_end_time;
	}

	public String getTaskPerformer() {
		return taskPerformer;
	}

	public void setTaskPerformer(String taskPerformer) {
		this.taskPerformer = taskPerformer;
	}

	public String getTaskPerformerId() {
		return taskPerformerId;
	}

	public void setTaskPerformerId(String taskPerformerId) {
		this.taskPerformerId = taskPerformerId;
	}

	public boolean isTimeOut() {
		return timeOut;
	}

	public void setTimeOut(boolean timeOut) {
		this.timeOut = timeOut;
	}

	public Bitmap getPerformerBitmap() {
		return performerBitmap;
	}

	public void setPerformerBitmap(Bitmap performerBitmap) {
		this.performerBitmap = performerBitmap;
	}
}
