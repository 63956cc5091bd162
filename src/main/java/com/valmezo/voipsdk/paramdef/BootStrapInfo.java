/*
 * Mutable holder for one bootstrap server's address and port list; the setter keeps the given
 * array itself, so later changes by the caller show through.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * One bootstrap server: its address and ports.
 */
public class BootStrapInfo {
	private String szBootStrap_Ip;
	private int[] szBootStrap_Port;

	public void setszBootStrap_Ip(String ip) {
		this.szBootStrap_Ip = ip;
	}

	public String getszBootStrap_Ip() {
		return szBootStrap_Ip;
	}

	public void setszBootStrap_Port(int[] ports) {
		this.szBootStrap_Port = ports;
	}

	public int[] getszBootStrap_Port() {
		return szBootStrap_Port;
	}
}
