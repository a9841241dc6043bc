package com.nortevia.utils;

import java.io.File;

/**
 * An upload of one file, queued in UploadTaskManager and run by UploadTaskManagerThread's pool;
 * subclasses upload file in run.
 */
public abstract class UploadFileTask implements Runnable {
	protected File file;

	public UploadFileTask(File file) {
		this.file = file;
	}
}
