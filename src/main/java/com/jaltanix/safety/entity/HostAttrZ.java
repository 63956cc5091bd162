/*
 * Holds a host's attribute values as plain strings; the host sync response carries a list of them,
 * and Code.hostSet reads one to build its 4003 request.
 */
package com.jaltanix.safety.entity;

import java.io.Serializable;

/**
 * hostSet copies name, workstatus, onekeyphone, address, alarmtime, almvolume, email, retpwdflag
 * and rspdelay from this object; nubei, uid and hostphone are held here but not copied into that
 * request.
 */
public class HostAttrZ implements Serializable {
	/**
	 * Field names double as JSON keys through the getters, so renaming a field or an accessor
	 * changes the key fastjson produces for it.
	 */
	private String nubei;
	private String uid;
	private String hostphone;
	private String address;
	private String name;
	private String email;
	private String workstatus;
	private String rspdelay;
	private String almvolume;
	private String alarmtime;
	private String retpwdflag;
	private String onekeyphone;
	
	public String getNubei() {
		return nubei;
	}
	public void setNubei(String nubei) {
		this.nubei = nubei;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getHostphone() {
		return hostphone;
	}
	public void setHostphone(String hostphone) {
		this.hostphone = hostphone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getWorkstatus() {
		return workstatus;
	}
	public void setWorkstatus(String workstatus) {
		this.workstatus = workstatus;
	}
	public String getRspdelay() {
		return rspdelay;
	}
	public void setRspdelay(String rspdelay) {
		this.rspdelay = rspdelay;
	}
	public String getAlmvolume() {
		return almvolume;
	}
	public void setAlmvolume(String almvolume) {
		this.almvolume = almvolume;
	}
	public String getAlarmtime() {
		return alarmtime;
	}
	public void setAlarmtime(String alarmtime) {
		this.alarmtime = alarmtime;
	}
	public String getRetpwdflag() {
		return retpwdflag;
	}
	public void setRetpwdflag(String retpwdflag) {
		this.retpwdflag = retpwdflag;
	}
	public String getOnekeyphone() {
		return onekeyphone;
	}
	public void setOnekeyphone(String onekeyphone) {
		this.onekeyphone = onekeyphone;
	}
}
