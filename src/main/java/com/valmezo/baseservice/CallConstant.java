package com.valmezo.baseservice;

import com.valmezo.sipsdk.SipConstant;

/**
 * Names of the engine's events, for log lines.
 */
public class CallConstant {

	public static String transCallEvtId2Str(int eventId) {
		return SipConstant.transCallEvtId2Str(eventId);
	}
}
