/*
 * Pairs an event id with its raw data bytes; only the id is read back.
 */
package com.valmezo.pstnsdk;

/**
 * One event from the desk-phone base.
 */
public class ComEvent {
	private final int id;
	private final byte[] data;

	public ComEvent(int evtId, byte[] data) {
		this.id = evtId;
		this.data = data;
	}

	public int getId() {
		return id;
	}
}
