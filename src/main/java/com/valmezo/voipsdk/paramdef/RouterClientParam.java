/*
 * Chainable holder for route-centre settings: client type codes, a main and a backup centre
 * address with ports, a router id and the local UDP port. Every setter returns this so the whole
 * set can be built in one expression. Nothing is validated, so an unset backup centre reads back
 * as a null address and port 0.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * Route centre settings handed to the engine at start.
 */
public class RouterClientParam {
	/**
	 * The five type codes are plain ints whose meaning is not checked here.
	 */
	private int deviceType;
	private int netType;
	private int osType;
	private int routerType;
	private int userType;
	private String mainRouterCenterIP;
	private int mainRouterCenterPort;
	private String backupRouterCenterIP;
	private int backupRouterCenterPort;
	private String routerID;
	private int routeClientUdpPort;

	public RouterClientParam setDeviceType(int deviceType) {
		this.deviceType = deviceType;
		return this;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public RouterClientParam setNetType(int netType) {
		this.netType = netType;
		return this;
	}

	public int getNetType() {
		return netType;
	}

	public RouterClientParam setOsType(int osType) {
		this.osType = osType;
		return this;
	}

	public int getOsType() {
		return osType;
	}

	public RouterClientParam setRouterType(int routerType) {
		this.routerType = routerType;
		return this;
	}

	public int getRouterType() {
		return routerType;
	}

	public RouterClientParam setUserType(int userType) {
		this.userType = userType;
		return this;
	}

	public int getUserType() {
		return userType;
	}

	/**
	 * The main and backup centres are separate fields; setting one never fills the other.
	 */
	public RouterClientParam setMainRouterCenterIP(String mainRouterCenterIP) {
		this.mainRouterCenterIP = mainRouterCenterIP;
		return this;
	}

	public String getMainRouterCenterIP() {
		return mainRouterCenterIP;
	}

	public RouterClientParam setMainRouterCenterPort(int mainRouterCenterPort) {
		this.mainRouterCenterPort = mainRouterCenterPort;
		return this;
	}

	public int getMainRouterCenterPort() {
		return mainRouterCenterPort;
	}

	public RouterClientParam setBackupRouterCenterIP(String backupRouterCenterIP) {
		this.backupRouterCenterIP = backupRouterCenterIP;
		return this;
	}

	public String getBackupRouterCenterIP() {
		return backupRouterCenterIP;
	}

	public RouterClientParam setBackupRouterCenterPort(int backupRouterCenterPort) {
		this.backupRouterCenterPort = backupRouterCenterPort;
		return this;
	}

	public int getBackupRouterCenterPort() {
		return backupRouterCenterPort;
	}

	public RouterClientParam setRouterID(String routerID) {
		this.routerID = routerID;
		return this;
	}

	public String getRouterID() {
		return routerID;
	}

	public RouterClientParam setRouteClientUdpPort(int routeClientUdpPort) {
		this.routeClientUdpPort = routeClientUdpPort;
		return this;
	}

	public int getRouteClientUdpPort() {
		return routeClientUdpPort;
	}
}
