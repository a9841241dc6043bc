/*
 * Holds one pushed message: sender name, text, time string and a read flag. It is a plain holder
 * with no behaviour.
 */
package com.nortevia.entity;

/**
 * One pushed feed message: its sender, text, time and whether it was read.
 */
public class MessageContent {
	private String sendUserName;
	private String messageContent;
	private String messageTime;
	/**
	 * Defaults to false, so a new message counts as unread until marked.
	 */
	private boolean read;

	public String getSendUserName() {
		return sendUserName;
	}

	public void setSendUserName(String sendUserName) {
		this.sendUserName = sendUserName;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public String getMessageTime() {
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		this.messageTime = messageTime;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
