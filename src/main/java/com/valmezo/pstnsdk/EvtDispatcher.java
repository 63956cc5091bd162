/*
 * Keeps handset and hands-free flags and turns each hook event into a PhoneStatus value before
 * passing the event on to SipService. init must run first; until then, and after uninit, events
 * are dropped. Hands-free takes precedence over a lifted handset.
 */
package com.valmezo.pstnsdk;

import com.valmezo.baseservice.PhoneStatus;
import com.valmezo.baseservice.SipService;

/**
 * Hands the base's hook events to the phone service, after updating the phone status:
 * -25 handset off-hook, -24 handset on-hook, -29 hands-free on, -28 hands-free off.
 */
public class EvtDispatcher {

	private static EvtDispatcher dispatcher = null;
	private static boolean started = false;
	private static boolean handsetUp = false;
	private static boolean handsFree = false;

	public static EvtDispatcher instance() {
		if (dispatcher == null) {
			dispatcher = new EvtDispatcher();
		}
		return dispatcher;
	}

	// 启动事件派发：座在线，空闲
	public void init() {
		started = true;
		handsetUp = false;
		handsFree = false;
		PhoneStatus.setStatus(1);
	}

	public void uninit() {
		// The flags are left as they are; the next init clears them.
		started = false;
		PhoneStatus.setStatus(0);
	}

	public static void dispatch(ComEvent event) {
		if (!started) {
			return;
		}
		switch (event.getId()) {
		case -25:
			handsetUp = true;
			break;
		case -24:
			handsetUp = false;
			break;
		case -29:
			handsFree = true;
			break;
		case -28:
			handsFree = false;
			break;
		default:
			// Other ids change neither the status nor SipService.
			return;
		}
		// Example: handset off (-25) then hands-free on (-29) gives 4; a later hands-free off
		// (-28) falls back to 2 because the handset is still up.
		PhoneStatus.setStatus(handsFree ? 4 : (handsetUp ? 2 : 1));
		// Without a running service the status still changes, but nobody is told.
		if (SipService.getService() != null) {
			SipService.getService().onPSEventtNotify(event.getId());
		}
	}
}
