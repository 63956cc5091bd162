package com.jaltanix.safety.entity;

/**
 * One host to remove in the 4011 request (hostlogos).
 */
public class HostLogReq {
	private String hostid;
	private String hostname;

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}
}
