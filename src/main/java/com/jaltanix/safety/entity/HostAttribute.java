/*
 * Bean of host settings added to the fields inherited from Request. Each of the twelve fields is a
 * String with a plain getter and setter. None is validated, converted or given a default, so every
 * field that is not set stays null.
 */
package com.jaltanix.safety.entity;

/**
 * Body of the 4003 request; fields left null are not sent.
 */
public class HostAttribute extends Request {
	/**
	 * Each field keeps exactly the string it was given, an empty string included; only a field
	 * never set stays null.
	 */
	private String hostid;
	private String name;
	private String workstatus;
	private String onekeyphone;
	private String address;
	private String alarmtime;
	private String almvolume;
	private String answer;
	private String email;
	private String question;
	private String retpwdflag;
	private String rspdelay;

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWorkstatus() {
		return workstatus;
	}

	public void setWorkstatus(String workstatus) {
		this.workstatus = workstatus;
	}

	public String getOnekeyphone() {
		return onekeyphone;
	}

	public void setOnekeyphone(String onekeyphone) {
		this.onekeyphone = onekeyphone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAlarmtime() {
		return alarmtime;
	}

	public void setAlarmtime(String alarmtime) {
		this.alarmtime = alarmtime;
	}

	public String getAlmvolume() {
		return almvolume;
	}

	public void setAlmvolume(String almvolume) {
		this.almvolume = almvolume;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getRetpwdflag() {
		return retpwdflag;
	}

	public void setRetpwdflag(String retpwdflag) {
		this.retpwdflag = retpwdflag;
	}

	public String getRspdelay() {
		return rspdelay;
	}

	public void setRspdelay(String rspdelay) {
		this.rspdelay = rspdelay;
	}
}
