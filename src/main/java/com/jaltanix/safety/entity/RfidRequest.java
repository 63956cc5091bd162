/*
 * Request body for message code 4005 that Code.rfidSet fills with a host id and an RFID device
 * list.
 */
package com.jaltanix.safety.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class RfidRequest extends Request {
	private List<RfidDevice> RFIDdevices;

	private String hostid;

	/**
	 * Pins the JSON key to exactly "RFIDdevices", whatever name fastjson would derive from this
	 * getter.
	 */
	@JSONField(name = "RFIDdevices")
	public List<RfidDevice> getRFIDdevices() {
		return RFIDdevices;
	}

	public void setRFIDdevices(List<RfidDevice> rFIDdevices) {
		RFIDdevices = rFIDdevices;
	}

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}
}
