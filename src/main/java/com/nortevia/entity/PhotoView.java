package com.nortevia.entity;

import android.graphics.Bitmap;

/**
 * A picked picture: its preview bitmap and its file path (a holder, not a view).
 */
public class PhotoView {
	/**
	 * Holds the decoded bitmap in memory for as long as this object is kept.
	 */
	private Bitmap bitmap;
	private String filePath;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
