package com.valmezo.baseservice;

/**
 * State of the current call: 1 idle, 2 incoming and ringing, 3 outgoing, 4 connected.
 */
public class CallStatus {

	private static int status = 1;
	private static boolean mute = false;

	public static int getStatus() {
		return status;
	}

	static void setStatus(int value) {
		status = value;
	}

	public static void setMuteStatus(boolean isMute) {
		mute = isMute;
	}

	static boolean getMuteStatus() {
		return mute;
	}
}
