/*
 * One method receives each hook event id unchanged.
 */
package com.valmezo.callback;

/**
 * Receives the desk-phone pad's hook events (-25 handset off, -24 handset on, -29 hands-free on,
 * -28 hands-free off).
 */
public interface IPhoneStatusNotifyCallback {

	void onPSEventtNotify(int EvtId);
}
