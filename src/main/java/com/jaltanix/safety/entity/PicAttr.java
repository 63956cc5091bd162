package com.jaltanix.safety.entity;

/**
 * One picture of the 4009 request; only format and content are sent.
 */
public class PicAttr {
	private String format;
	private String name;
	private String content;

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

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
