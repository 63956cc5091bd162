/*
 * Bean for one device; every field is a string with a plain getter and setter and stays null until
 * set.
 */
package com.jaltanix.safety.entity;

/**
 * One alarm device of a host; status is "0E", "06" or "0D" (see AlarmDeviceActivity).
 */
public class AlarmDevice {
	private String id;
	private String name;
	private String type;
	/**
	 * Uses the same three codes as MainActivity.STATES.
	 */
	private String status;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
