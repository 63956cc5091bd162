package com.jaltanix.safety.entity;

/**
 * Fields shared by every reply; respcode is Constants.RESP_CODE_SUCCESS on success.
 */
public class Response {
	private String respcode;

	public String getRespcode() {
		return respcode;
	}

	public void setRespcode(String respcode) {
		this.respcode = respcode;
	}
}
