/*
 * Request body for message code 4001, adding the client platform field.
 */
package com.jaltanix.safety.entity;

/**登录请求
 */
public class Login extends Request{
	/**
	 * 客户端平台
	 */
	private String appOS;

	public String getAppOS() {
		return appOS;
	}

	public void setAppOS(String appOS) {
		this.appOS = appOS;
	}
	
}
