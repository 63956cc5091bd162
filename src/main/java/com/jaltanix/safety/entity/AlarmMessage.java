/*
 * Bean with two string fields and their getters and setters; both stay null until set, and nothing
 * is checked.
 */
package com.jaltanix.safety.entity;

/**
 * One entry of the alarm log: the device name and the message.
 */
public class AlarmMessage {
	private String name;
	private String content;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
