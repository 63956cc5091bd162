/*
 * Fixed once built: the constructor sets the contact id, status and extra text, and only getters
 * follow.
 */
package com.valmezo.voipsdk.paramdef;

/**
 * Online state of one contact, reported by the engine.
 */
public class PresenceParam {
	private String userId;
	private int status;
	private String extInfo;

	/**
	 * The values are stored as given, so a null id or text stays null.
	 */
	public PresenceParam(String userId, int status, String extInfo) {
		this.userId = userId;
		this.status = status;
		this.extInfo = extInfo;
	}

	public String getUserId() {
		return userId;
	}

	public int getStatus() {
		return status;
	}

	public String getExtInfo() {
		return extInfo;
	}
}
