/*
 * Request body that Code.upNubei sends with message code 4010, carrying the host id together with
 * the uid and nubeid values passed in.
 */
package com.jaltanix.safety.entity;

public class NubeidRequest extends Request {

	private String hostid;

	private String uid;

	private String nubeid;

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNubeid() {
		return nubeid;
	}

	public void setNubeid(String nubeid) {
		this.nubeid = nubeid;
	}

}
