/*
 * Request body that Code.delHost sends with message code 4011, naming the host and carrying the
 * caller's list of host log entries unchanged.
 */
package com.jaltanix.safety.entity;

import java.util.List;

public class DelHostRequest extends Request{
	private String hostid;
	private List<HostLogReq> hostlogos;
	public List<HostLogReq> getHostlogos() {
		return hostlogos;
	}
	public void setHostlogos(List<HostLogReq> hostlogos) {
		this.hostlogos = hostlogos;
	}
	
	public String getHostid() {
		return hostid;
	}
	public void setHostid(String hostid) {
		this.hostid = hostid;
	}
	
}
