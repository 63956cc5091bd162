/*
 * Chainable holder for the engine's bandwidth detection settings: eight int values, each stored by
 * a setter that returns this and read back by a matching getter. No value is checked, so zero or
 * negative numbers are kept as given, and unset fields stay 0.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * Bandwidth detection settings handed to the engine at start.
 */
public class IPerfParam {
	private int detectBandWidth;
	private int detectBuffLenth;
	private int detectTimeLenth;
	private int detectRelayListInterval;
	private int detectShortRelayInterval;
	private int getRelayListInterval;
	private int getShortRelayInterval;
	private int detectLocalUdpPort;

	/**
	 * Returning this lets settings chain, e.g. new
	 * IPerfParam().setDetectBandWidth(x).setDetectLocalUdpPort(y).
	 */
	public IPerfParam setDetectBandWidth(int detectBandWidth) {
		this.detectBandWidth = detectBandWidth;
		return this;
	}

	public int getDetectBandWidth() {
		return detectBandWidth;
	}

	public IPerfParam setDetectBuffLenth(int detectBuffLenth) {
		this.detectBuffLenth = detectBuffLenth;
		return this;
	}

	public int getDetectBuffLenth() {
		return detectBuffLenth;
	}

	public IPerfParam setDetectTimeLenth(int detectTimeLenth) {
		this.detectTimeLenth = detectTimeLenth;
		return this;
	}

	public int getDetectTimeLenth() {
		return detectTimeLenth;
	}

	public IPerfParam setDetectRelayListInterval(int detectRelayListInterval) {
		this.detectRelayListInterval = detectRelayListInterval;
		return this;
	}

	public int getDetectRelayListInterval() {
		return detectRelayListInterval;
	}

	public IPerfParam setDetectShortRelayInterval(int detectShortRelayInterval) {
		this.detectShortRelayInterval = detectShortRelayInterval;
		return this;
	}

	public int getDetectShortRelayInterval() {
		return detectShortRelayInterval;
	}

	/**
	 * getGetRelayListInterval reads this field; its doubled "get" comes from the field's name.
	 */
	public IPerfParam setGetRelayListInterval(int getRelayListInterval) {
		this.getRelayListInterval = getRelayListInterval;
		return this;
	}

	public int getGetRelayListInterval() {
		return getRelayListInterval;
	}

	public IPerfParam setGetShortRelayInterval(int getShortRelayInterval) {
		this.getShortRelayInterval = getShortRelayInterval;
		return this;
	}

	public int getGetShortRelayInterval() {
		return getShortRelayInterval;
	}

	/**
	 * Like every field here, this is not range-checked, even though it holds a port.
	 */
	public IPerfParam setDetectLocalUdpPort(int detectLocalUdpPort) {
		this.detectLocalUdpPort = detectLocalUdpPort;
		return this;
	}

	public int getDetectLocalUdpPort() {
		return detectLocalUdpPort;
	}
}
