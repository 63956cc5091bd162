/*
 * Adds host id, time and content to the fields inherited from Request; all are strings, and none
 * is checked or formatted here.
 */
package com.jaltanix.safety.entity;

/**
 * Body of the 4007 request.
 */
public class AlarmRequest extends Request {
	private String hostid;
	private String time;
	private String content;

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
