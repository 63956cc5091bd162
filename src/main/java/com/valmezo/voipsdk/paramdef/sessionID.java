/*
 * Holds one string and two int fields, all public, with no methods.
 */
package com.valmezo.voipsdk.paramdef;

public class sessionID {
	public String sid;
	public int hsid;
	public int lsid;


}
