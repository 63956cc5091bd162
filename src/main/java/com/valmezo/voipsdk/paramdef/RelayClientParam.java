/*
 * Chainable holder for the relay client's two keep-alive timeouts and its UDP port. Setters return
 * this and store values unchecked, and unset fields read back as 0.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * Relay client settings handed to the engine at start.
 */
public class RelayClientParam {
	private int channelKeepAliveTimeout;
	private int shortLinkKeepAliveTimeout;
	private int relayClientUdpPort;

	public RelayClientParam setChannelKeepAliveTimeout(int channelKeepAliveTimeout) {
		this.channelKeepAliveTimeout = channelKeepAliveTimeout;
		return this;
	}

	public int getChannelKeepAliveTimeout() {
		return channelKeepAliveTimeout;
	}

	public RelayClientParam setShortLinkKeepAliveTimeout(int shortLinkKeepAliveTimeout) {
		this.shortLinkKeepAliveTimeout = shortLinkKeepAliveTimeout;
		return this;
	}

	public int getShortLinkKeepAliveTimeout() {
		return shortLinkKeepAliveTimeout;
	}

	public RelayClientParam setRelayClientUdpPort(int relayClientUdpPort) {
		this.relayClientUdpPort = relayClientUdpPort;
		return this;
	}

	public int getRelayClientUdpPort() {
		return relayClientUdpPort;
	}
}
