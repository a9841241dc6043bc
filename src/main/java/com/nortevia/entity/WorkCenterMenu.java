package com.nortevia.entity;

/**
 * A menu entry: its image, its name and the scheme ids it opens.
 */
public class WorkCenterMenu {
	/**
	 * A plain int.
	 */
	private int imageId;
	private String imageName;
	/**
	 * Several ids may share this one string.
	 */
	private String schemeIds;

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getSchemeIds() {
		return schemeIds;
	}

	public void setSchemeIds(String schemeIds) {
		this.schemeIds = schemeIds;
	}
}
