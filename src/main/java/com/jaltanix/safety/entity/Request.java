package com.jaltanix.safety.entity;

/**
 * Fields shared by every request: the message code, the sequence number from Code.getSeqNo
 * and the user's mobile number.
 */
public class Request {
	private String msgcode;
	private String seqno;
	private String mobile;

	public String getMsgcode() {
		return msgcode;
	}

	public void setMsgcode(String msgcode) {
		this.msgcode = msgcode;
	}

	public String getSeqno() {
		return seqno;
	}

	public void setSeqno(String seqno) {
		this.seqno = seqno;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
