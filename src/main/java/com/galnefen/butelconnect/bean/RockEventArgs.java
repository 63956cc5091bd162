/*
 * Pairs an integer result code, where SUCCESS_CODE 0 means success, with a string payload; both
 * fields are public and mutable.
 */
package com.galnefen.butelconnect.bean;

/**
 * 所有API返回响应类
 */
public class RockEventArgs {
	/**请求成功，*/
	public static final int SUCCESS_CODE = 0;
	/**返回码*/
	public int reason;
	/**返回实体*/
	public String data;
	
	public RockEventArgs(int reason,String data)
	{
		this.reason = reason;
		this.data = data;
	}
}
