/*
 * Bundles an engine event's session handle, event id, reason and text into one object for a
 * handler; the fields are public and stay writable.
 */
package com.valmezo.baseservice;

/**
 * One engine event on its way to the SipService handler.
 */
public class SipEventInfo {
	public long call_session_handle;
	public int event_id;
	public int reason;
	public String data;

	public SipEventInfo(long call_session_handle, int event_id, int reason, String data) {
		this.call_session_handle = call_session_handle;
		this.event_id = event_id;
		this.reason = reason;
		this.data = data;
	}
}
