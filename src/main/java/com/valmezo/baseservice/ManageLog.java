/*
 * Forwards SIP-layer messages unchanged to Android's Log at debug or error level, and
 * setLogRollBackCount ignores its count.
 */
package com.valmezo.baseservice;

import android.util.Log;

/**
 * Log of the SIP layer.
 */
public class ManageLog {

	public static void D(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void E(String tag, String msg) {
		Log.e(tag, msg);
	}

	/**
	 * The lines go to the system log only; there is no log file to switch.
	 */
	public static void enableSaveLogToFile(boolean enabled) {
	}

	public static void setLogRollBackCount(int count) {
	}
}
