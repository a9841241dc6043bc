package com.nortevia.utils;

import java.util.LinkedList;

/**
 * The queue of upload tasks: the main thread adds, UploadTaskManagerThread polls.
 */
public class UploadTaskManager {
	private static UploadTaskManager instance = new UploadTaskManager();
	private LinkedList<UploadFileTask> tasks = new LinkedList<UploadFileTask>();

	public static UploadTaskManager getInstance() {
		return instance;
	}

	public synchronized void addUploadTask(UploadFileTask task) {
		tasks.add(task);
	}

	/** The oldest task, taken off the queue; null when the queue is empty. */
	public synchronized UploadFileTask getUploadTask() {
		return tasks.poll();
	}

	public synchronized void clearUploadTaskManager() {
		tasks.clear();
	}
}
