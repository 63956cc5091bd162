/*
 * Request body that Code.alarmPhoneRequest fills with message code 4004, carrying a host id and
 * the alarm phone entries to set for it.
 */
package com.jaltanix.safety.entity;

import java.util.List;

public class AlarmPhoneRequest extends Request {
	private List<AlarmPhone> alarmphones;

	private String hostid;

	public List<AlarmPhone> getAlarmphones() {
		return alarmphones;
	}

	public void setAlarmphones(List<AlarmPhone> alarmphones) {
		this.alarmphones = alarmphones;
	}

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}
}
