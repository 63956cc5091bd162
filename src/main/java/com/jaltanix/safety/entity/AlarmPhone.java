/*
 * One alarm phone or contact entry, carried in lists by the 4004 request and by the host sync
 * response.
 */
package com.jaltanix.safety.entity;

public class AlarmPhone {
	private String alarmphone;

	private String phonetype;

	private String opertype;

	/**
	 * Starts as an empty string rather than null, and uid below does the same; fastjson by default
	 * leaves out null fields, so these two keys are written even when never set.
	 */
	private String nubeid = "";

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNubeid() {
		return nubeid;
	}

	public void setNubeid(String nubeid) {
		this.nubeid = nubeid;
	}

	private String uid = "";

	public String getAlarmphone() {
		return alarmphone;
	}

	public void setAlarmphone(String alarmphone) {
		this.alarmphone = alarmphone;
	}

	public String getPhonetype() {
		return phonetype;
	}

	public void setPhonetype(String phonetype) {
		this.phonetype = phonetype;
	}

	public String getOpertype() {
		return opertype;
	}

	public void setOpertype(String opertype) {
		this.opertype = opertype;
	}

	@Override
	public String toString() {
		return "AlarmPhone [alarmphone=" + alarmphone + ", phonetype="
				+ phonetype + ", opertype=" + opertype + ", nubeid=" + nubeid
				+ ", uid=" + uid + "]";
	}

}
