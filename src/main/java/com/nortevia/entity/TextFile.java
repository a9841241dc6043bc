package com.nortevia.entity;

/**
 * A file attached to a comment, by id and name.
 */
public class TextFile {
	private String textFileId;
	/**
	 * Kept as plain strings.
	 */
	private String textFileName;

	public String getTextFileId() {
		return textFileId;
	}

	public void setTextFileId(String textFileId) {
		this.textFileId = textFileId;
	}

	public String getTextFileName() {
		return textFileName;
	}

	public void setTextFileName(String textFileName) {
		this.textFileName = textFileName;
	}
}
