package com.jaltanix.safety.entity;

/**
 * One RFID tag of a host.
 */
public class RfidDevice {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
