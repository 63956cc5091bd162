/*
 * Response that carries a host's full configuration as five lists: host attributes, alarm devices,
 * RFID devices, alarm phones and auto-security entries.
 */
package com.jaltanix.safety.entity;

import java.util.List;

public class HostSynResp extends Response {

	/**
	 * Each list stays null until its setter runs; its JSON key follows the getter name, so
	 * rfiddevices here is lowercase, unlike the RFIDdevices key that RfidRequest uses for the same
	 * element type.
	 */
	private List<HostAttrZ> hostattrs;

	private List<AlarmDevice> alarmdevices;
	private List<RfidDevice> rfiddevices;

	private List<AlarmPhone> alarmphones;
	private List<AutoSecure> autosecuritys;

	public List<HostAttrZ> getHostattrs() {
		return hostattrs;
	}

	public void setHostattrs(List<HostAttrZ> hostattrs) {
		this.hostattrs = hostattrs;
	}

	public List<AlarmDevice> getAlarmdevices() {
		return alarmdevices;
	}

	public void setAlarmdevices(List<AlarmDevice> alarmdevices) {
		this.alarmdevices = alarmdevices;
	}

	public List<RfidDevice> getRfiddevices() {
		return rfiddevices;
	}

	public void setRfiddevices(List<RfidDevice> rfiddevices) {
		this.rfiddevices = rfiddevices;
	}

	public List<AlarmPhone> getAlarmphones() {
		return alarmphones;
	}

	public void setAlarmphones(List<AlarmPhone> alarmphones) {
		this.alarmphones = alarmphones;
	}

	public List<AutoSecure> getAutosecuritys() {
		return autosecuritys;
	}

	public void setAutosecuritys(List<AutoSecure> autosecuritys) {
		this.autosecuritys = autosecuritys;
	}

}
