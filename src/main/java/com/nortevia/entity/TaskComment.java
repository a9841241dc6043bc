/*
 * Comment record with the same speaker, time, content, image and file-string fields as Comment,
 * plus a list of TextFile entries. Neither type extends the other, so one cannot be passed where
 * the other is expected.
 */
package com.nortevia.entity;

import java.util.List;

public class TaskComment {

	private String spokesMan;

	private String spokesTime;

	private String spokesContent;

	private String spokesBitmap;

	private List<String> commentFiles;

	/**
	 * Both lists are stored as passed and start null, so readers must check for null before
	 * iterating.
	 */
	private List<TextFile> textFiles;

	public TaskComment() {
	}

	public String getSpokesMan() {
		return spokesMan;
	}

	public void setSpokesMan(String spokesMan) {
		this.spokesMan = spokesMan;
	}

	public String getSpokesTime() {
		return spokesTime;
	}

	public void setSpokesTime(String spokesTime) {
		this.spokesTime = spokesTime;
	}

	public String getSpokesContent() {
		return spokesContent;
	}

	public void setSpokesContent(String spokesContent) {
		this.spokesContent = spokesContent;
	}

	public String getSpokesBitmap() {
		return spokesBitmap;
	}

	public void setSpokesBitmap(String spokesBitmap) {
		this.spokesBitmap = spokesBitmap;
	}

	public List<String> getCommentFiles() {
		return commentFiles;
	}

	public void setCommentFiles(List<String> commentFiles) {
		this.commentFiles = commentFiles;
	}

	public List<TextFile> getTextFiles() {
		return textFiles;
	}

	public void setTextFiles(List<TextFile> textFiles) {
		this.textFiles = textFiles;
	}
}
