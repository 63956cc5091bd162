/*
 * Adds the host id and a time range to the fields inherited from Request; all three are plain
 * strings, and nothing here checks that begintime comes before endtime.
 */
package com.jaltanix.safety.entity;

/**
 * Body of the 4008 request.
 */
public class AlarmLogRequest extends Request {
	private String hostid;
	private String begintime;
	private String endtime;

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
}
