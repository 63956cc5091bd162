/*
 * Request body for message code 4009 with a host id, a picture count held as a string, and a list
 * of picture attributes; Code.picCommit fills it.
 */
package com.jaltanix.safety.entity;

import java.util.List;

public class ImageCommit extends Request{

	private String hostid;

	private String picnum;

	private List<PicAttr> piclist;

	public String getHostid() {
		return hostid;
	}

	public void setHostid(String hostid) {
		this.hostid = hostid;
	}

	public String getPicnum() {
		return picnum;
	}

	public void setPicnum(String picnum) {
		this.picnum = picnum;
	}

	public List<PicAttr> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<PicAttr> piclist) {
		this.piclist = piclist;
	}
}
