/*
 * Callers get engine events as id, reason and text, and presence as an array of contact states.
 */
package com.valmezo.callback;

import com.valmezo.voipsdk.paramdef.PresenceParam;

/**
 * Receives the engine's events and presence updates from CallService.
 */
public interface ICallServiceCallback {

	void handleEvent(int event_id, int reason, String data);

	void handlePresence(PresenceParam[] paramArray);
}
