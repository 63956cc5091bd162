/*
 * Bean for a call history entry; name, number and time are free strings, with no format enforced,
 * and flag starts false.
 */
package com.jaltanix.safety.entity;

/**
 * One call history entry, stored by XMLSQL; flag marks it for deletion.
 */
public class ContactS {
	private String name;
	private String phoneNum;
	private String time;
	/**
	 * Only a marker that callers set and read; this class does nothing with it.
	 */
	private boolean flag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}
}
