/*
 * Reads shared call state: interception holds whenever the call status is anything but 1, and
 * conference mode comes from the running SIP service.
 */
package com.valmezo.baseservice;

/**
 * Kind of the current call.
 */
public class CallType {

	/**
	 * An incoming call is intercepted (rejected) while another call is active.
	 */
	public static boolean isInterceptSipCall() {
		return CallStatus.getStatus() != 1;
	}

	public static boolean isSipConfCall() {
		return SipService.getService() != null && SipService.getService().isConfCall;
	}
}
