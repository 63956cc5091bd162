/*
 * Chainable holder for the host client's local UDP and TCP addresses and ports. Every setter
 * returns this so a caller can build one in a single expression, and the fields stay null or 0
 * until set.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * Local addresses of the engine's host client.
 */
public class HostClientParam {
	private String hcLocalUdpIP;
	private int hcLocalUdpPort;
	private String hcLocalTcpIP;
	private int hcLocalTcpPort;

	public HostClientParam setHcLocalUdpIP(String hcLocalUdpIP) {
		this.hcLocalUdpIP = hcLocalUdpIP;
		return this;
	}

	public String getHcLocalUdpIP() {
		return hcLocalUdpIP;
	}

	public HostClientParam setHcLocalUdpPort(int hcLocalUdpPort) {
		this.hcLocalUdpPort = hcLocalUdpPort;
		return this;
	}

	public int getHcLocalUdpPort() {
		return hcLocalUdpPort;
	}

	public HostClientParam setHcLocalTcpIP(String hcLocalTcpIP) {
		this.hcLocalTcpIP = hcLocalTcpIP;
		return this;
	}

	public HostClientParam setHcLocalTcpPort(int hcLocalTcpPort) {
		this.hcLocalTcpPort = hcLocalTcpPort;
		return this;
	}
}
