package com.jaltanix.safety.entity;

/**
 * One host of the 4001 reply (hostlogos).
 */
public class HostLog {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
