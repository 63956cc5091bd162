/*
 * Response holding a list of host log entries; the list is null until set.
 */
package com.jaltanix.safety.entity;

import java.util.List;

public class LoginResp extends Response {
	private List<HostLog> hostlogos;

	public List<HostLog> getHostlogos() {
		return hostlogos;
	}

	public void setHostlogos(List<HostLog> hostlogos) {
		this.hostlogos = hostlogos;
	}
	
}
