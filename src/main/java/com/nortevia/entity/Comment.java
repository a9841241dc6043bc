/*
 * Plain holder for one posted comment: who spoke, when, the text, an image reference as a String,
 * and a list of file strings. All of these are filled through setters after the no-argument
 * constructor.
 */
package com.nortevia.entity;

import java.util.List;

public class Comment {
	
	private String spokesMan;
	
	private String spokesTime;
	
	private String spokesContent;
	
	private String spokesBitmap;
	
	private List<String> commentFiles;
	
	public Comment(){}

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

	/**
	 * Stores the given list itself, so later changes the caller makes to it show through this
	 * object.
	 */
	public void setCommentFiles(List<String> commentFiles) {
		this.commentFiles = commentFiles;
	}
}
