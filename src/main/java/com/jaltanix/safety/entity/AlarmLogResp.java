/*
 * Adds the list of alarm messages to the fields of Response; the list stays null until set.
 */
package com.jaltanix.safety.entity;

import java.util.List;

/**
 * Reply to the 4008 request.
 */
public class AlarmLogResp extends Response {
	private List<AlarmMessage> alarmmessages;

	public List<AlarmMessage> getAlarmmessages() {
		return alarmmessages;
	}

	public void setAlarmmessages(List<AlarmMessage> alarmmessages) {
		this.alarmmessages = alarmmessages;
	}
}
