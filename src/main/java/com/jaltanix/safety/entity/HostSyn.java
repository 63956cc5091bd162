/*
 * Request body for message code 4002, built by Code.hostSyns with the host id, the host password
 * and a message token taken from its baiduusrid argument.
 */
package com.jaltanix.safety.entity;

public class HostSyn extends Request {
	private String hostid;
	private String passwd;
	private String msgtoken;
	public String getMsgtoken() {
		return msgtoken;
	}
	public void setMsgtoken(String msgtoken) {
		this.msgtoken = msgtoken;
	}
	public String getHostid() {
		return hostid;
	}
	public void setHostid(String hostid) {
		this.hostid = hostid;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	
}
