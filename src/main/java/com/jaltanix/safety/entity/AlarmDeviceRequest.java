/*
 * Request body that Code.alarmDeviceSet fills with message code 4006, carrying a host id and the
 * list of alarm devices to set for it.
 */
package com.jaltanix.safety.entity;

import java.util.List;

public class AlarmDeviceRequest extends Request{
	private List<AlarmDevice> alarmdevices;

	private String hostid;
	public List<AlarmDevice> getAlarmdevices() {
		return alarmdevices;
	}
	public void setAlarmdevices(List<AlarmDevice> alarmdevices) {
		this.alarmdevices = alarmdevices;
	}
	public String getHostid() {
		return hostid;
	}
	public void setHostid(String hostid) {
		this.hostid = hostid;
	}
}
